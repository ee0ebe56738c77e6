/*
 * Tests that the preferences on the settings screen and AppSessionManager use the same keys and
 * values. Setting a list preference must be what the manager reads back. Each search-engine entry
 * must give the expected search URL through SearchEngines and UrlUtils. The screen's declared
 * defaults must equal what the getters return when nothing is stored. All tests share one
 * application context and the AppSessionManager singleton, and they read the same default shared
 * preferences that the inflated screen writes to.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.java.SearchEngines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.utils.UrlUtils;

/**
 * The settings screen's preferences write what AppSessionManager reads. web2.MainActivity, which
 * turns the homepage setting into a URL and typed words into a search, is not in the build yet:
 * these tests stop at the values it reads and the URL rule it applies to them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSessionManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSessionManager settings = AppSessionManager.getInstance();

    /**
     * Each call inflates the whole screen again, so the preference it returns is a fresh object.
     * Its value is still stored in the shared preferences. An unknown key gives null here, which
     * fails at the first use.
     */
    private ListPreference listPreference(String key) {
        PreferenceScreen screen = new PreferenceManager(context).inflateFromResource(context, R.xml.preferences, null);
        return screen.findPreference(key);
    }

    @Test
    public void eachHomepageChoiceIsWhatTheHomepageRuleReads() {
        // This read comes before the loop writes anything, so "default" is the getter's value when
        // nothing is stored.
        assertEquals("default", settings.getHomepage(context));
        ListPreference homepage = listPreference("homepage");
        // Fixing the order and count of the entry values means the loop below covers exactly these
        // three choices.
        assertArrayEquals(new CharSequence[]{"default", "blank", "custom"}, homepage.getEntryValues());
        for (CharSequence choice : homepage.getEntryValues()) {
            // setValue stores the choice, and the next line must read it back through the manager
            // unchanged.
            homepage.setValue(choice.toString());
            assertEquals(choice, settings.getHomepage(context));
        }
    }

    @Test
    public void typedWordsBecomeTheChosenEnginesSearch() {
        ListPreference engine = listPreference("search_engine");
        // Each expected URL pairs with the entry value at the same index, so this order must
        // follow the screen's entry order.
        String[] expected = {
                "https://www.google.com/search?client=explorer&ie=UTF-8&oe=UTF-8&q=red+apples",
                "https://search.yahoo.com/search?p=red+apples",
                "https://duckduckgo.com/?t=explorer&q=red+apples",
                "https://www.bing.com/search?q=red+apples"};
        for (int i = 0; i < expected.length; i++) {
            engine.setValue(engine.getEntryValues()[i].toString());
            // The search template web2.MainActivity builds from the setting.
            String template = SearchEngines.getSearchUrl(settings.getSearchEngine(context)) + "%s";
            // The expected URLs show "red apples" placed where %s stands, with its space written
            // as "+".
            assertEquals(expected[i], UrlUtils.toFullUrl("red apples", true, template));
        }
    }

    /**
     * The getters are read in a fixed order, so two calls can be compared slot by slot. The
     * booleans are boxed, so assertArrayEquals compares them with equals.
     */
    private Object[] readAll() {
        return new Object[]{settings.getHomepage(context), settings.getSearchEngine(context),
                settings.isPopupBlockingEnabled(context), settings.isGeolocationEnabled(context),
                settings.isCameraEnabled(context), settings.isMicrophoneEnabled(context),
                settings.isFullScreen(context), settings.showSuggestions(context),
                settings.opensLinksInBackground(context), settings.shouldSaveTabs(context),
                settings.isNightMode(context), settings.isDesktopMode(context)};
    }

    @Test
    public void settingsKeysAndDefaultsAreThePreferenceScreens() {
        // Read before any default is written, so these are the getters' own fallbacks.
        Object[] unset = readAll();
        // Passing true writes the screen's defaults even if they were applied before.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String key : new String[]{"homepage", "search_engine", "block_popups", "geolocation", "camera",
                "microphone", "fullscreen", "autocompleteToggle", "open_in_background", "save_tabs",
                "night_mode", "desktop_mode"}) {
            // The key is the failure message, so a missing key is named.
            assertTrue(key, prefs.contains(key));
        }
        // This fails if any getter's fallback differs from the default the screen declares.
        assertArrayEquals(unset, readAll());
    }
}
