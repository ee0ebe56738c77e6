package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

/**
 * The app's settings, read from and written to the default SharedPreferences. Keys that a
 * preference of R.xml.preferences sets use that preference's key, and each default here is the one
 * given there. The other keys are flags the app keeps for itself: internal_saved_pages,
 * needs_recreate, tabs_flag, session_flag, ui_locked and clear_in_background.
 */
public class AppSessionManager {

    /**
     * Eager singleton with no state of its own. Every getter reads the preferences again, so a
     * change applies at the next read.
     */
    private static final AppSessionManager instance = new AppSessionManager();

    public static AppSessionManager getInstance() {
        return instance;
    }

    /**
     * Looked up on each call instead of kept, so the class needs no Context of its own.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "default" (the start page), "blank" or "custom" (the URL saved in prefs custom_url/url).
     */
    public String getHomepage(Context context) {
        return prefs(context).getString("homepage", "default");
    }

    /**
     * One of the engine names SearchEngines.getSearchUrl knows.
     */
    public String getSearchEngine(Context context) {
        return prefs(context).getString("search_engine", "google");
    }

    public boolean isPopupBlockingEnabled(Context context) {
        return prefs(context).getBoolean("block_popups", true);
    }

    public boolean isGeolocationEnabled(Context context) {
        return prefs(context).getBoolean("geolocation", true);
    }

    public boolean isCameraEnabled(Context context) {
        return prefs(context).getBoolean("camera", true);
    }

    public boolean isMicrophoneEnabled(Context context) {
        return prefs(context).getBoolean("microphone", true);
    }

    public boolean isFullScreen(Context context) {
        return prefs(context).getBoolean("fullscreen", false);
    }

    public boolean showSuggestions(Context context) {
        return prefs(context).getBoolean("autocompleteToggle", true);
    }

    public boolean opensLinksInBackground(Context context) {
        return prefs(context).getBoolean("open_in_background", false);
    }

    public boolean shouldSaveTabs(Context context) {
        return prefs(context).getBoolean("save_tabs", true);
    }

    public boolean isNightMode(Context context) {
        return prefs(context).getBoolean("night_mode", false);
    }

    /**
     * The WebView's safe browsing, which exists from API 26 on.
     */
    public boolean isSafeBrowsingEnabled(Context context) {
        return prefs(context).getBoolean("pref_safe_browsing", true);
    }

    /**
     * In this code desktop mode also turns content blocking on; this is the default for new tabs.
     */
    public boolean isDesktopMode(Context context) {
        return prefs(context).getBoolean("desktop_mode", false);
    }

    /**
     * Text zoom in percent, 100 being normal size; TextSizeDialog sets it.
     */
    public int getTextZoom(Context context) {
        return prefs(context).getInt("pref_text_size", 100);
    }

    public void setTextZoom(Context context, int textZoom) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        prefs(context).edit().putInt("pref_text_size", textZoom).apply();
    }

    /**
     * Whether saved pages live in internal storage. Above Android 10 the public Downloads folder
     * is not writable, so there they start internal; below it they move there once the saved
     * pages have been copied over.
     */
    public boolean useInternalSavedPages(Context context) {
        // SDK_INT > Q means Android 11 and up. The default applies only until
        // setInternalSavedPages stores a value.
        return prefs(context).getBoolean("internal_saved_pages", Build.VERSION.SDK_INT > Build.VERSION_CODES.Q);
    }

    public void setInternalSavedPages(Context context, boolean internal) {
        prefs(context).edit().putBoolean("internal_saved_pages", internal).apply();
    }

    /**
     * Whether history is cleared and deleted by the history threads rather than BookmarkFetcher.
     */
    public boolean shouldClearInBackground(Context context) {
        return prefs(context).getBoolean("clear_in_background", true);
    }

    public boolean isUiLocked(Context context) {
        return prefs(context).getBoolean("ui_locked", false);
    }

    public void setNeedsRecreate(Context context, boolean needsRecreate) {
        // These flags have no getter here, so whatever reads them must use the same key strings.
        prefs(context).edit().putBoolean("needs_recreate", needsRecreate).apply();
    }

    public void setTabsFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("tabs_flag", flag).apply();
    }

    public void setSessionFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("session_flag", flag).apply();
    }
}
