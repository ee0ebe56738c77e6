/*
 * Drives the settings screen end to end under Robolectric. The main screen is started, settings is
 * opened from its menu, preferences are clicked and their dialogs confirmed, and the finished
 * screen's result is passed back to the main screen. Shadows for WebView, WebStorage and
 * GeolocationPermissions write each clear request into the static cleared list, which
 * addCookieAndVisit empties before a test checks it. Work queued on the main looper is run with
 * idle(), and work done on other threads is waited for by polling with short sleeps.
 */
package app.jalremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryItem;
import app.utils.WebStorage2;
import core.AppSessionManager;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.SettingsActivity;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.views.ExplorerFragment;
import com.lanbetia.webexplorer.web2.MainActivity;
import com.lanbetia.webexplorer.web2.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The settings screen, opened from the main screen's menu, its results read back by the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SettingsFragmentTest.ShadowClearingWebView.class, SettingsFragmentTest.ShadowClearingStorage.class,
        SettingsFragmentTest.ShadowClearingGeolocation.class})
public class SettingsFragmentTest {

    /** What the WebViews and the web storage were asked to clear (Robolectric's WebView keeps no data). */
    static final List<String> cleared = new ArrayList<>();

    /** Also keeps the safe-browsing flag, which Robolectric's WebSettings drops. */
    @Implements(WebView.class)
    public static class ShadowClearingWebView extends ShadowWebView {
        /**
         * Each shadowed WebView gets its own settings object, so each tab keeps its own
         * safe-browsing flag and the other values RoboWebSettings holds, such as text zoom.
         */
        private final WebSettings settings = new RoboWebSettings() {
            private boolean safeBrowsing;

            @Override
            public void setSafeBrowsingEnabled(boolean enabled) {
                safeBrowsing = enabled;
            }

            @Override
            public boolean getSafeBrowsingEnabled() {
                return safeBrowsing;
            }
        };

        @Implementation @Override
        protected WebSettings getSettings() {
            return settings;
        }

        @Implementation @Override
        protected void clearCache(boolean includeDiskFiles) {
            // Recorded as "cache and files" when disk files are included; the clear tests look for
            // that exact text.
            cleared.add("cache" + (includeDiskFiles ? " and files" : ""));
        }

        @Implementation @Override
        protected void clearHistory() {
            cleared.add("history");
        }

        @Implementation @Override
        protected void clearFormData() {
            cleared.add("form data");
        }
    }

    @Implements(GeolocationPermissions.class)
    public static class ShadowClearingGeolocation {
        @Implementation
        protected static GeolocationPermissions getInstance() {
            // A new instance is returned on each call, but every one of them writes to the same
            // cleared list.
            return new GeolocationPermissions() {
                @Override
                public void clearAll() {
                    cleared.add("geolocation");
                }
            };
        }
    }

    @Implements(WebStorage.class)
    public static class ShadowClearingStorage {
        @Implementation
        protected static WebStorage getInstance() {
            // As with geolocation, the object is new per call and only its deleteAllData is
            // recorded.
            return new WebStorage() {
                @Override
                public void deleteAllData() {
                    cleared.add("web storage");
                }
            };
        }
    }

    private MainActivity main;
    private ActivityController<SettingsActivity> settings;
    private Intent settingsIntent;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeScreens() {
        // Cleanup is left to MainActivityTest, which also starts the main screen in open().
        MainActivityTest.closeScreens();
    }

    /** Starts the app, waits for its first tab, then opens settings from the menu as the user does. */
    private SettingsFragment open() throws InterruptedException {
        main = MainActivityTest.startScreen(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // Waits at most 100 rounds of 50 ms, about five seconds, for the first tab. Each round
        // runs the main looper so the tab's creation can go on.
        for (int i = 0; i < 100 && main.getCurrentFragment() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        main.onMenuItemSelected(R.id.setting);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result under request code 50. Its intent is kept so
        // returnResult can answer it.
        assertEquals(50, started.requestCode);
        settingsIntent = started.intent;
        // setup() takes the activity through create, start and resume; idling then lets the
        // fragment transaction finish.
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        idle();
        return fragment();
    }

    private SettingsFragment fragment() {
        // The settings fragment sits in the activity's content view; after a recreate, this finds
        // the new instance.
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Dialog tap(SettingsFragment fragment, String key) {
        // Used for preferences that open a dialog; the dialog returned is the one most recently
        // shown.
        fragment.findPreference(key).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        // button1 is the id of an AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    private int historyRows() throws Exception {
        // The count is taken on a worker thread, and get() blocks until it is done.
        return Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(main).historyDao().getAll().size()).get();
    }

    @Test
    public void pickedThemeColourIsSavedAndTheScreenIsRecreatedInIt() throws Exception {
        Dialog dialog = tap(open(), "theme");
        SettingsActivity before = settings.get();
        RecyclerView colours = (RecyclerView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Picks the first colour of the grid held in the dialog's custom view.
        colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.color).performClick();
        idle();
        assertEquals("#e92639", WebStorage2.getColorCode(main));
        assertFalse(dialog.isShowing());
        // The controller now holds a different activity, which shows the screen was recreated
        // rather than updated in place.
        SettingsActivity recreated = settings.get();
        assertNotSame(before, recreated);
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The same colour as the saved code, fully opaque, is now the theme's primary colour.
        assertEquals(0xffe92639, primary.data);
        // The recreated activity adds its settings fragment again.
        assertNotNull(fragment());
    }

    @Test
    public void textSizeIsPreviewedSavedAndAppliedToTheOpenTabs() throws Exception {
        open().findPreference("pref_text_size").performClick();
        idle();
        TextSizeDialog sheet = (TextSizeDialog) settings.get().getSupportFragmentManager().findFragmentByTag(TextSizeDialog.TEXT_SIZE_TAG);
        ((SeekBar) sheet.requireView().findViewById(R.id.seekBar)).setProgress(150);
        // The label shows the bar's value as plain digits.
        assertEquals("150", ((TextView) sheet.requireView().findViewById(R.id.sizeText)).getText().toString());
        assertEquals(150, ((WebView) sheet.requireView().findViewById(R.id.webView)).getSettings().getTextZoom());
        // Moving the bar applies the value to the sheet's own preview WebView only; the stored
        // zoom stays at 100 until OK.
        assertEquals(100, AppSessionManager.getInstance().getTextZoom(main));
        sheet.requireView().findViewById(R.id.ok).performClick();
        idle();
        // OK stores the value and applies it to the open tab's WebView as well.
        assertEquals(150, AppSessionManager.getInstance().getTextZoom(main));
        assertEquals(150, main.getCurrentFragment().getWebView().getSettings().getTextZoom());
    }

    /** Picks "custom" in the homepage list and types into the dialog that follows. */
    private void setCustomHomepage(SettingsFragment fragment, String typed) {
        Dialog list = tap(fragment, "homepage");
        ((androidx.appcompat.app.AlertDialog) list).getListView().performItemClick(null, 2, 2);
        // The custom entry is the list's third row, position 2; picking it opens a text dialog.
        idle();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.text)).setText(typed);
        confirm(custom);
    }

    @Test
    public void customHomepageIsSavedAndWordsBecomeASearchOfTheChosenEngine() throws Exception {
        // Committed before the screen opens, so the homepage URLs below are built for this engine.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("search_engine", "bing").commit();
        SettingsFragment fragment = open();
        setCustomHomepage(fragment, "example.org");
        assertEquals("custom", AppSessionManager.getInstance().getHomepage(main));
        // A bare domain gets the http scheme and a trailing slash.
        assertEquals("http://example.org/", MainActivity.Companion.getHomePageUrl(main));
        setCustomHomepage(fragment, "fresh news");
        // Text with a space is taken as a search: the words are joined with a plus in the chosen
        // engine's query.
        assertEquals("https://www.bing.com/search?q=fresh+news", MainActivity.Companion.getHomePageUrl(main));
    }

    private void addCookieAndVisit() throws Exception {
        CookieManager.getInstance().setCookie("https://site.example/", "seen=1");
        HistoryItem visit = new HistoryItem();
        visit.setUrl("https://site.example/");
        visit.setTimestamp(1L);
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(main).historyDao().insert(visit)).get();
        // Emptied last, so the list holds only the clear requests the test itself makes.
        cleared.clear();
    }

    private void awaitHistoryCleared() throws Exception {
        // History is cleared off the main thread, so this polls up to 100 times, 20 ms apart,
        // before the final check.
        for (int i = 0; i < 100 && historyRows() > 0; i++) Thread.sleep(20);
        assertEquals(0, historyRows());
    }

    @Test
    public void eachClearActionWaitsForItsConfirm() throws Exception {
        SettingsFragment fragment = open();
        addCookieAndVisit();
        Dialog dialog = tap(fragment, "clear_cookies");
        // The cookie survives the tap alone; only the positive button clears it.
        assertNotNull(CookieManager.getInstance().getCookie("https://site.example/"));
        confirm(dialog);
        assertNull(CookieManager.getInstance().getCookie("https://site.example/"));

        dialog = tap(fragment, "clear_cache");
        assertFalse(cleared.contains("cache and files"));
        confirm(dialog);
        assertTrue(cleared.contains("cache and files"));
        dialog = tap(fragment, "clear_webstorage");
        assertFalse(cleared.contains("web storage"));
        confirm(dialog);
        assertTrue(cleared.contains("web storage"));

        dialog = tap(fragment, "clear_history");
        assertEquals(1, historyRows());
        confirm(dialog);
        awaitHistoryCleared();
        // Confirming the history clear also finishes the settings screen.
        assertTrue(settings.get().isFinishing());
    }

    /** Issue 4: the settings screen clears all browsing data through BrowsingDataUtils. */
    @Test
    public void clearBrowsingDataClearsEverything() throws Exception {
        SettingsFragment fragment = open();
        addCookieAndVisit();
        // Seeds the other stores the action must empty: a saved-URL preference, a stored HTTP auth
        // login and a saved tab file.
        main.getSharedPreferences("saved_url", 0).edit().putString("saved_url_items", "[]").commit();
        WebViewDatabase.getInstance(main).setHttpAuthUsernamePassword("site.example", "realm", "user", "secret");
        File savedTabs = MainActivity.Companion.getBundleDir(main);
        assertTrue(new File(savedTabs, "a-tab").createNewFile());

        fragment.findPreference("pref_clear_browsing_data").performClick();
        // There is no confirm dialog here. By the time the main looper is idle, the click alone
        // has cleared everything except the history rows, which are waited for below.
        idle();
        assertNull(CookieManager.getInstance().getCookie("https://site.example/"));
        assertTrue(cleared.containsAll(List.of("web storage", "cache and files", "history", "form data", "geolocation")));
        assertFalse(WebViewDatabase.getInstance(main).hasHttpAuthUsernamePassword());
        assertTrue(main.getSharedPreferences("saved_url", 0).getAll().isEmpty());
        // The whole saved-tabs directory is removed, not just the file in it.
        assertFalse(savedTabs.exists());
        awaitHistoryCleared();
    }

    /** Hands the screen's result back to the main screen, which reads it as request 50. */
    private void returnResult() {
        assertTrue(settings.get().isFinishing());
        // The result is delivered against the intent settings was started with, so the main screen
        // takes it as its own request.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings.get()).getResultIntent());
        idle();
    }

    @Test
    public void privacyPolicyAndHelpReturnTheirUrl() throws Exception {
        open().findPreference("pri").performClick();
        returnResult();
        String privacy = "https://app-privacy.example/privacy.html";
        // The main screen opens the returned URL in the current tab; this polls for up to about
        // five seconds for it to load.
        for (int i = 0; i < 100 && !privacy.equals(main.getCurrentFragment().getCurrentUrl()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(privacy, main.getCurrentFragment().getCurrentUrl());

        // The help address is a mailto: URL, which the main screen hands to a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.mail.example";
        mail.activityInfo.name = "Compose";
        Intent compose = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE);
        // The first settings screen has finished, so a new one is built from the same intent.
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        fragment().findPreference("help").performClick();
        compose.setData(Uri.parse(shadowOf(settings.get()).getResultIntent().getStringExtra("url")));
        // Registering a handler for the compose intent lets the main screen's startActivity
        // resolve to it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(compose, mail);
        returnResult();
        // The started activity carries the help URL as its data.
        assertEquals(compose.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void safeBrowsingSwitchIsAppliedToNewTabs() throws Exception {
        SwitchPreferenceCompat safeBrowsing = open().findPreference("pref_safe_browsing");
        // Two rounds. The switch starts on, and the first new tab must have safe browsing enabled;
        // after the click, the next new tab must have it off.
        for (boolean on : new boolean[] {true, false}) {
            assertEquals(on, safeBrowsing.isChecked());
            ExplorerFragment before = main.getCurrentFragment();
            main.onMenuItemSelected(R.id.tab);
            // Waits until the current fragment is a different one, that is, the new tab.
            for (int i = 0; i < 100 && main.getCurrentFragment() == before; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(on, main.getCurrentFragment().getWebView().getSettings().getSafeBrowsingEnabled());
            safeBrowsing.performClick();
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Dialog about = tap(open(), "about");
        String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the failure text, so a mismatch shows it.
        assertTrue(message, message.endsWith("1.0"));
    }

    @Test
    public void defaultBrowserOpensTheSystemScreen() throws Exception {
        // Another browser opens links for now.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.other.browser";
        other.activityInfo.name = "Browser";
        // Another app is registered for http links, so this app is not the default and the switch
        // starts unchecked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozilla.org")), other);
        SwitchPreferenceCompat toggle = open().findPreference("default_browser");
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // Clicking the switch opens the system's default-apps settings.
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void summariesShowTheAppName() throws Exception {
        SettingsFragment fragment = open();
        String name = main.getString(R.string.app_name);
        // Each preference's text is checked for the app name taken from resources.
        assertTrue(fragment.findPreference("autocompleteToggle").getSummary().toString().contains(name));
        assertTrue(fragment.findPreference("about").getTitle().toString().contains(name));
        assertTrue(fragment.findPreference("default_browser").getTitle().toString().contains(name));
    }
}
