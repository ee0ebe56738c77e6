/*
 * Tests behaviour that starts with the main screen. It covers app-open ads paced through the ads
 * preferences, the per-site switch that adds or removes a host on AllowList, the default
 * desktop_mode preference, and the rate prompt timed from the rate preferences. Screens are
 * started and closed through MainActivityTest's helpers, with its LoadedWebView shadow standing in
 * for the WebView so a test can finish a page load itself. The tests shift stored times backwards
 * rather than wait, and drive app returns through the process lifecycle.
 */
package com.lanbetia.webexplorer.web2;

import static com.lanbetia.webexplorer.web2.MainActivityTest.launcher;
import static com.lanbetia.webexplorer.web2.MainActivityTest.menu;
import static com.lanbetia.webexplorer.web2.MainActivityTest.onQueue;
import static com.lanbetia.webexplorer.web2.MainActivityTest.pageLoads;
import static com.lanbetia.webexplorer.web2.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Date;
import java.util.Set;

import adblock.AllowList;

/** Started with the main screen: consent and app-open ads, the site's content-blocking switch, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class AdsBlockingRatingTest {

    /**
     * The same application the screens use, so preferences written here are the ones they read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noTabs() throws InterruptedException {
        // Empties the tab table so each test starts the main screen without tabs stored by another
        // test.
        onQueue(() -> AppDatabase.getInstance(app).tabDao().clearAll());
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    private static ActivityController<MainActivity> start() throws InterruptedException {
        // Started from the launcher intent, then settled so the first tab exists before a test
        // acts.
        ActivityController<MainActivity> screen = MainActivityTest.startScreen(launcher());
        settle();
        return screen;
    }

    /** The app leaves the screen and comes back, as the process lifecycle reports it. */
    private static void comeBack() {
        // ProcessLifecycleOwner is one per JVM and its lifecycle is a LifecycleRegistry, which the
        // test drives by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP moves the process down to CREATED, so the following ON_START is a real return to
        // STARTED that observers receive.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Test
    public void consentThenAppOpenAdsTwoADayFiveMinutesApart() throws InterruptedException {
        // On a device the manifest's startup provider runs with the process; Robolectric creates it when first asked.
        app.getContentResolver().acquireContentProviderClient("com.lanbetia.webexplorer.androidx-startup").close();
        // The screen must be up before any return is simulated.
        start();
        SharedPreferences ads = app.getSharedPreferences("ads", 0);
        // On the first return the day's window opens (start_time is set) but no ad is counted yet.
        comeBack();
        // The day's window opens with the first start; its first ad waits 5 minutes.
        assertTrue(ads.getLong("start_time", -1) > 0);
        assertEquals(0, ads.getInt("adcounter", 0));
        // Moving start_time 6 minutes back passes the 5-minute wait, so the next return shows the
        // first ad.
        ads.edit().putLong("start_time", ads.getLong("start_time", 0) - 6 * 60000).commit();
        comeBack();
        assertEquals(1, ads.getInt("adcounter", 0));
        // Straight after an ad the count stays at 1, because less than 5 minutes have passed since
        // time_ad_shown.
        comeBack();
        assertEquals(1, ads.getInt("adcounter", 0));
        // With time_ad_shown 6 minutes back the second ad comes, making 2.
        ads.edit().putLong("time_ad_shown", ads.getLong("time_ad_shown", 0) - 6 * 60000).commit();
        comeBack();
        assertEquals(2, ads.getInt("adcounter", 0));
        ads.edit().putLong("time_ad_shown", ads.getLong("time_ad_shown", 0) - 6 * 60000).commit();
        // Even with 6 more minutes gone the count stays at 2, the day's limit.
        comeBack();
        assertEquals(2, ads.getInt("adcounter", 0));
        // A new day opens a new window, whose first ad again waits 5 minutes.
        ads.edit().putLong("start_time", ads.getLong("start_time", 0) - 24 * 3600000).commit();
        // With start_time more than 24 hours back, a return opens a new window and the counter
        // restarts at 0.
        comeBack();
        assertEquals(0, ads.getInt("adcounter", 0));
        // The new window's first ad again needs start_time 6 minutes back.
        ads.edit().putLong("start_time", ads.getLong("start_time", 0) - 6 * 60000).commit();
        comeBack();
        assertEquals(1, ads.getInt("adcounter", 0));
    }

    /** Opens the site panel from the address bar's icon and flips the blocking switch; the panel closes. */
    private Set<String> flipBlocking(MainActivity main) throws InterruptedException {
        // The security icon must be showing before it can be tapped to open the site panel.
        assertTrue(main.findViewById(R.id.securityIcon).isShown());
        main.findViewById(R.id.securityIcon).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        SwitchCompat blocking = panel.getContentView().findViewById(R.id.blocking_switch);
        blocking.performClick();
        // 300 ms on the main looper lets the panel close after the switch is flipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(panel.isShowing());
        settle();
        // Returns the allow list as stored after the flip.
        return AllowList.INSTANCE.getAllowList(app);
    }

    /** Loads a secure page in the current tab and returns whether the tab blocks content on it. */
    private static boolean load(MainActivity main, String url) {
        // The page's load is finished by pageLoads, not by a real network.
        main.getCurrentFragment().loadUrl(url);
        MainActivityTest.LoadedWebView webView = Shadow.extract(main.getCurrentFragment().getWebView());
        // The shadow WebView gets a certificate for the URL's host, valid from the epoch to the
        // latest date.
        webView.certificate = new SslCertificate(Uri.parse(url).getHost(), "Example CA", new Date(0), new Date(Long.MAX_VALUE));
        pageLoads(main, url);
        // Returns the tab's desktop mode after the load.
        return main.getCurrentFragment().isDesktopMode();
    }

    @Test
    public void blockingSwitchAddsAndRemovesTheSiteFromTheAllowList() throws InterruptedException {
        MainActivity main = start().get();
        load(main, "https://news.example.com/today");
        // The first flip leaves the list empty, the second adds the host, and the third removes it
        // again.
        assertEquals(Set.of(), flipBlocking(main));
        assertEquals(Set.of("news.example.com"), flipBlocking(main));
        assertEquals(Set.of(), flipBlocking(main));
    }

    @Test
    public void eachPageStartFollowsTheAllowListThenTheSetting() throws InterruptedException {
        // Set before the screen starts, so the first tab opens with the setting on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("desktop_mode", true).commit();
        MainActivity main = start().get();
        // With the setting on and the host not on the allow list, the page loads in desktop mode.
        assertTrue(load(main, "https://news.example.com/today"));
        assertEquals(Set.of("news.example.com"), flipBlocking(main));
        // The switch reloads the page.
        pageLoads(main, "https://news.example.com/today");
        // After the reload the host is on the allow list and the page is no longer in desktop
        // mode.
        assertFalse(main.getCurrentFragment().isDesktopMode());
        // A new tab on the same host also starts without desktop mode, because its host is on the
        // allow list.
        menu(main, R.id.tab);
        assertFalse(load(main, "https://news.example.com/sport"));
        menu(main, R.id.tab);
        // A host missing from the list follows the setting, so it starts in desktop mode.
        assertTrue(load(main, "https://other.example.org/"));
        // With the setting off a tab keeps what its switch chose.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("desktop_mode", false).commit();
        menu(main, R.id.tab);
        // With the setting off, a new tab on another host starts without desktop mode.
        assertFalse(load(main, "https://blog.example.net/"));
        // Flipping there leaves the allow list at news.example.com alone, yet the reload puts this
        // tab in desktop mode.
        assertEquals(Set.of("news.example.com"), flipBlocking(main));
        pageLoads(main, "https://blog.example.net/");
        assertTrue(main.getCurrentFragment().isDesktopMode());
    }

    @Test
    public void ratePromptShowsAfterTwoDaysAndNotOnceRated() throws InterruptedException {
        ActivityController<MainActivity> screen = start();
        SharedPreferences rate = app.getSharedPreferences("rate", 0);
        // The first start starts the two days.
        assertTrue(rate.getLong("timestamp", 0) > 0);
        // Moves the timestamp back by 172,740, which is two days in seconds less 60, so the return
        // below is just too early and shows no prompt.
        rate.edit().putLong("timestamp", rate.getLong("timestamp", 0) - 2 * 24 * 3600 + 60).commit();
        // The screen goes to stopped and back to resumed, so the prompt's check runs again.
        screen.pause().stop().restart().start().resume();
        settle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        // 60 more brings the gap to exactly two days, and the next return shows the dialog.
        rate.edit().putLong("timestamp", rate.getLong("timestamp", 0) - 60).commit();
        screen.pause().stop().restart().start().resume();
        settle();
        DialogFragment prompt = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work finish before the rated flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rate.getBoolean("rated", false));

        // Once rated, no prompt appears on a later return, even though the two days are still
        // past.
        screen.pause().stop().restart().start().resume();
        settle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
