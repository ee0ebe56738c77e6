/*
 * Drives MainActivity under Robolectric through launcher and link intents, typed addresses, back
 * and forward, suggestions, the padlock, new tabs and recreation, and checks the tab table, the
 * WebView shadow's loads and the visible views. Each test first empties the tab table on the app's
 * task queue and ends by tearing down the screen it started, so no tab carries over. The helpers
 * start, settle, pageLoads, type and menu are reused by MainMenuTest, some through an instance and
 * some statically. settle and onQueue alternate between the task queue and the main looper,
 * because tab work passes through both before the views change.
 */
package com.lanbetia.webexplorer.web2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.views.ExplorerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.history.HistoryItem;
import app.history.InsertHistoryThread;
import app.tabs2.TabEntity;
import bookmarks.Bookmark;
import app.utils.AppUtils;
import app.utils.BadgeBitmap;
import app.utils.WebStorage2;
import kotlin.Unit;
import s9.TaskQueueProvider;

/** The main screen started as the launcher: start, address bar, navigation, padlock and tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MainActivityTest.LoadedWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** A WebView as a device has it after a load: progress 100, and a certificate for a secure page. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Returned by getCertificate; it stays null until a test assigns one, and a test that sets
         * it must clear it again itself.
         */
        SslCertificate certificate;

        /**
         * Replaces WebView.getCertificate, so the padlock logic reads whatever certificate the
         * test stored on this shadow.
         */
        @Implementation
        protected SslCertificate getCertificate() {
            return certificate;
        }

        /**
         * Fixed at 100, so code that reads getProgress sees a finished load whatever
         * onProgressChanged calls a test makes.
         */
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    /**
     * The application context that every AppDatabase.getInstance call here uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen this test started; null when there is none, which close checks before tearing
     * down.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void noTabs() throws Exception {
        // Runs on the same queue the app uses for tab work and blocks until the table is empty, so
        // the screen never starts with tabs from an earlier test.
        onQueue(() -> AppDatabase.getInstance(app).tabDao().clearAll());
    }

    @After
    public void close() {
        // Assumes the screen is resumed, as start's setup leaves it, and tears it down in
        // lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // Resetting to null makes a second call a no-op, so a test can close mid-way and the
        // @After close still runs.
        controller = null;
    }

    /** The main screens that the other screens' tests start, closed after each test: else they go on observing the tabs. */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Records each screen it builds so closeScreens can tear them all down after another screen's
     * test.
     */
    public static ActivityController<MainActivity> startScreen(Intent intent) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(screen);
        return screen;
    }

    public static void closeScreens() {
        for (ActivityController<MainActivity> screen : started) {
            // The state is read once, before any teardown, and each check below compares against
            // that same value: a RESUMED screen gets pause, stop and destroy, a CREATED one only
            // destroy, and a destroyed one nothing.
            Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) screen.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) screen.destroy();
        }
        // Emptied so the next test does not tear down controllers that are already destroyed.
        started.clear();
    }

    /**
     * Posts work to TaskQueueProvider's queue and blocks the test thread until it has run; the
     * lambda returns Unit because the queue takes a Kotlin function. If work throws, countDown is
     * never reached and the await below fails.
     */
    static void onQueue(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskQueueProvider.INSTANCE.instance().post(() -> {
            work.run();
            done.countDown();
            return Unit.INSTANCE;
        });
        // A ten-second ceiling, so a stuck queue fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Lets the tab queue, Room's LiveData, the badge's worker and the main thread finish their work. */
    static void settle() throws InterruptedException {
        // Ten rounds, each a no-op through the task queue, a 30 ms sleep for other threads and a
        // drain of the main looper; repeated because each stage can post work to the next. The
        // sleeps alone add about 300 ms.
        for (int i = 0; i < 10; i++) {
            onQueue(() -> {});
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent launcher() {
        // Builds the intent a home screen sends, restricted to this app's package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activity handles it and takes the first match, so the
        // tests follow the manifest; start then asserts that the match is MainActivity.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return intent.setClassName(RuntimeEnvironment.getApplication(), name);
    }

    MainActivity start(Intent intent) throws InterruptedException {
        // Also requires the intent to name a component: one without it throws here before any
        // screen is built.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup moves the new screen through create, start and resume, and the controller is kept
        // for close.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    List<TabEntity> tabs() throws InterruptedException {
        // A one-element array, so the lambda that runs on the queue can hand its result back; it
        // is read only after onQueue has waited for it.
        List<TabEntity>[] tabs = new List[1];
        onQueue(() -> tabs[0] = AppDatabase.getInstance(app).tabDao().getAllTabs());
        return tabs[0];
    }

    private static ExplorerFragment tab(MainActivity activity) {
        return activity.getCurrentFragment();
    }

    static WebView webView(MainActivity activity) {
        return tab(activity).getWebView();
    }

    private static String address(MainActivity activity) {
        // Reads the collapsed address bar, not the full-screen editor that type writes into.
        return ((TextView) activity.findViewById(R.id.urlText)).getText().toString();
    }

    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertBadge(MainActivity activity, int count) {
        BitmapDrawable badge = (BitmapDrawable) activity.getBinding().bottomBar.tabsButton.getDrawable();
        // Compares the tab button's drawable pixel for pixel with a badge freshly drawn for count
        // at 24 dp square, in white, with a 2.5 dp value, so any change to how the badge is drawn
        // must be matched here.
        assertTrue(badge.getBitmap().sameAs(BadgeBitmap.createBadge(count, AppUtils.dpToPx(24F), AppUtils.dpToPx(24F),
                activity.getColor(R.color.white), AppUtils.dpToPx(2.5F))));
    }

    /** Types into the address bar and presses Enter. */
    private static void type(MainActivity activity, String text) throws InterruptedException {
        // Tapping the address opens the full-screen editor, whose urlView then takes the text.
        activity.findViewById(R.id.urlText).performClick();
        TextView editor = activity.getBinding().topBar.fullScreenUrl.urlView;
        editor.setText(text);
        // Only the key-down event is sent; the editor acts on that.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** What the WebView does when a page loads: history entry, page client and chrome client calls. */
    static void pageLoads(MainActivity activity, String url) {
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        WebHistoryItem current = webView.copyBackForwardList().getCurrentItem();
        // Adds a history entry only when the URL is not already current, so replaying a load after
        // back or forward does not push a duplicate and upset canGoBack and canGoForward.
        if (current == null || !url.equals(current.getUrl())) shadow.pushEntryToHistory(url);
        // Start, 10 %, visited-history update, then 100 %, in the order a real load makes them;
        // the tab's address and progress views are driven from these calls.
        tab(activity).webClient.onPageStarted(webView, url, null);
        webView.getWebChromeClient().onProgressChanged(webView, 10);
        tab(activity).webClient.doUpdateVisitedHistory(webView, url, false);
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        // Runs whatever the callbacks posted to the main thread before the caller checks the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(MainActivity activity, int item) throws InterruptedException {
        activity.findViewById(R.id.more).performClick();
        // The popup has no handle of its own here, so the latest popup window is taken from the
        // application shadow and the entry found by its id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        settle();
    }

    @Test
    public void launcherOpensOneHomepageTab() throws Exception {
        // With an empty table the launcher gets one homepage tab, its WebView hidden behind the
        // start page.
        MainActivity activity = start(launcher());
        assertEquals(1, tabs().size());
        assertTrue(tab(activity).isWebViewHidden());
        assertEquals("", address(activity));
        assertBadge(activity, 1);
    }

    @Test
    public void viewLinkOpensInATabAndNoDataOnlyClosesTheHandOff() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
        // This is the MainActivity of the activity package, a different class, which only hands
        // the link on and finishes; the intent it starts is passed to start, which asserts it
        // names the web2 screen.
        Activity handOff = Robolectric.buildActivity(com.lanbetia.webexplorer.activity.MainActivity.class, link).setup().get();
        assertTrue(handOff.isFinishing());
        MainActivity activity = start(shadowOf(handOff).getNextStartedActivity());
        assertEquals(1, tabs().size());
        assertEquals("https://example.com/page", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("https://example.com/page", address(activity));
        assertBadge(activity, 1);

        // A VIEW intent with no data: the hand-off still finishes, but starts nothing.
        Activity empty = Robolectric.buildActivity(com.lanbetia.webexplorer.activity.MainActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void homepageTabShowsTheStartPageOrBlankOrTheCustomUrl() throws Exception {
        // Two saved pages, which the start page must show as two tiles in the order they were
        // added.
        WebStorage2.addSavedPage("https://one.example/", "One", null, app);
        WebStorage2.addSavedPage("https://two.example/", "Two", null, app);
        MainActivity activity = start(launcher());
        RecyclerView grid = activity.findViewById(R.id.start_page);
        assertTrue(grid.isShown());
        assertEquals(2, grid.getChildCount());
        assertEquals("One", ((TextView) grid.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        assertEquals("Two", ((TextView) grid.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

        // Between the cases, the screen is closed and the table emptied, so each launch creates a
        // fresh homepage tab from the current preference.
        close();
        noTabs();
        // commit writes at once, so the preference is in place before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("homepage", "blank").commit();
        activity = start(launcher());
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());

        close();
        noTabs();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("homepage", "custom").commit();
        // The custom homepage is read from its own preferences file, under the key url.
        app.getSharedPreferences("custom_url", 0).edit().putString("url", "https://custom.example/").commit();
        activity = start(launcher());
        assertEquals("https://custom.example/", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(1, tabs().size());
    }

    @Test
    public void typedUrlLoadsAndTypedWordsSearchWithTheEngine() throws Exception {
        // Bing is chosen so the expected search URL below can be spelled out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("search_engine", "bing").commit();
        MainActivity activity = start(launcher());
        type(activity, "example.com");
        // A bare host is loaded as http with a trailing slash.
        assertEquals("http://example.com/", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(shows(activity, R.id.web_view));
        assertFalse(activity.getBinding().topBar.fullScreenUrl.container.isShown());
        // After Enter the editor is gone and the soft keyboard is down.
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        type(activity, "hello world");
        // The words are sent as Bing's q parameter, the space encoded as a plus sign.
        assertEquals("https://www.bing.com/search?q=hello+world", shadowOf(webView(activity)).getLastLoadedUrl());
        // The address bar shows the tab's loaded URL, which only the replayed load callbacks set.
        pageLoads(activity, "https://www.bing.com/search?q=hello+world");
        assertEquals("https://www.bing.com/search?q=hello+world", address(activity));

        // Leaving the editor emptied shows the tab's address again.
        activity.findViewById(R.id.urlText).performClick();
        activity.getBinding().topBar.fullScreenUrl.urlView.setText("");
        // Back with the editor empty closes it and leaves the tab and its address as they were.
        activity.onBackPressed();
        assertEquals("https://www.bing.com/search?q=hello+world", address(activity));
        assertEquals(1, tabs().size());
    }

    @Test
    public void backForwardAndHomeActOnTheTabsHistory() throws Exception {
        MainActivity activity = start(launcher());
        type(activity, "https://a.example/");
        pageLoads(activity, "https://a.example/");
        type(activity, "https://b.example/");
        pageLoads(activity, "https://b.example/");
        // Enabled buttons are drawn at full alpha and disabled ones at 0.5: after two loads there
        // is a back step and no forward step.
        assertEquals(1F, activity.findViewById(R.id.back).getAlpha(), 0);
        assertEquals(0.5F, activity.findViewById(R.id.forward).getAlpha(), 0);

        activity.findViewById(R.id.back).performClick();
        // The click only moves the shadow's history; pageLoads with the URL it moved to replays
        // the callbacks without adding an entry.
        pageLoads(activity, webView(activity).getUrl());
        assertEquals("https://a.example/", address(activity));
        assertEquals(0.5F, activity.findViewById(R.id.back).getAlpha(), 0);
        assertEquals(1F, activity.findViewById(R.id.forward).getAlpha(), 0);

        activity.findViewById(R.id.forward).performClick();
        pageLoads(activity, webView(activity).getUrl());
        assertEquals("https://b.example/", address(activity));

        // Home shows the start page in the tab; back returns to the page.
        activity.findViewById(R.id.homebutton).performClick();
        assertTrue(shows(activity, R.id.start_page));
        assertEquals("", address(activity));
        activity.findViewById(R.id.back).performClick();
        assertTrue(shows(activity, R.id.web_view));
        assertEquals("https://b.example/", address(activity));
    }

    @Test
    public void suggestionsFromHistoryAndBookmarksOpenOrInsertAnEntry() throws Exception {
        // Clears history and bookmarks and inserts one of each on the task queue; the history
        // thread's run is called directly, so the insert finishes inside this queue task.
        onQueue(() -> {
            AppDatabase.getInstance(app).historyDao().deleteAll();
            AppDatabase.getInstance(app).bookmarkDao().deleteAll();
            HistoryItem visit = new HistoryItem();
            visit.setUrl("https://visited.example/");
            visit.setTitle("Visited");
            new InsertHistoryThread(visit, app).run();
            Bookmark bookmark = new Bookmark();
            bookmark.setUrl("https://marked.example/");
            bookmark.setTitle("Marked");
            bookmark.setParent(0);
            AppDatabase.getInstance(app).bookmarkDao().insert(bookmark);
        });
        MainActivity activity = start(launcher());
        activity.findViewById(R.id.urlText).performClick();
        AutoCompleteTextView editor = activity.getBinding().topBar.fullScreenUrl.urlView;
        ListAdapter adapter = editor.getAdapter();
        // Only a parent for getView to inflate rows into; it is never shown.
        ViewGroup list = new FrameLayout(activity);
        // zzz matches neither entry, while example matches both, with the bookmark as the first
        // row.
        assertEquals(0, filter(adapter, "zzz"));
        assertEquals(2, filter(adapter, "example"));
        View marked = adapter.getView(0, null, list);
        assertEquals("Marked", ((TextView) marked.findViewById(R.id.suggestion_title)).getText().toString());
        // The insert button only copies the suggestion into the editor; nothing loads.
        marked.findViewById(R.id.suggestion_insert).performClick();
        assertEquals("https://marked.example/", editor.getText().toString());

        assertEquals(1, filter(adapter, "visit"));
        // Tapping a row loads its URL and closes the editor.
        adapter.getView(0, null, list).performClick();
        settle();
        assertEquals("https://visited.example/", shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.getBinding().topBar.fullScreenUrl.container.isShown());
    }

    /** Filters the drop-down as typing does and returns how many rows it shows. */
    private static int filter(ListAdapter adapter, String typed) throws InterruptedException {
        // Counted down by the filter's listener once results are in.
        CountDownLatch done = new CountDownLatch(1);
        ((Filterable) adapter).getFilter().filter(typed, count -> done.countDown());
        // Up to 100 rounds of 20 ms, about two seconds, idling the main looper each time, because
        // filter results are published on the main thread. On timeout it still returns the current
        // count, and the caller's assertion fails on it.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter.getCount();
    }

    @Test
    public void reloadAndStop() throws Exception {
        MainActivity activity = start(launcher());
        type(activity, "https://a.example/");
        pageLoads(activity, "https://a.example/");
        menu(activity, R.id.menu_refresh);
        // The refresh entry reaches the WebView's reload exactly once.
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());

        // Progress at 40 shows the progress bar, which the stop entry must then hide.
        webView(activity).getWebChromeClient().onProgressChanged(webView(activity), 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity, R.id.progressBar));
        menu(activity, R.id.menu_stop);
        assertFalse(shows(activity, R.id.progressBar));
    }

    @Test
    public void padlockShowsForASecurePageOnly() throws Exception {
        MainActivity activity = start(launcher());
        type(activity, "https://secure.example/");
        // Shadow.extract gives this WebView's LoadedWebView, whose certificate is set before the
        // load, so the load sees a secure page.
        LoadedWebView webView = Shadow.extract(webView(activity));
        // Valid from the epoch to the largest date, so no date check can reject it.
        webView.certificate = new SslCertificate("secure.example", "Example CA", new Date(0), new Date(Long.MAX_VALUE));
        pageLoads(activity, "https://secure.example/");
        assertTrue(shows(activity, R.id.securityIcon));
        activity.findViewById(R.id.securityIcon).performClick();
        // Tapping the padlock opens a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A plain http resource makes the page mixed: no padlock once it has loaded.
        tab(activity).webClient.onLoadResource(webView(activity), "http://plain.example/image.png");
        // A second progress of 100 makes the tab check the page's security again after the plain
        // resource.
        webView(activity).getWebChromeClient().onProgressChanged(webView(activity), 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(activity, R.id.securityIcon));

        // Cleared so the next page has no certificate, as a plain http page would.
        webView.certificate = null;
        type(activity, "http://plain.example/");
        pageLoads(activity, "http://plain.example/");
        assertFalse(shows(activity, R.id.securityIcon));
    }

    @Test
    public void newTabAndNewPrivateTabAddATabAndTheBadgeCountsThem() throws Exception {
        MainActivity activity = start(launcher());
        ExplorerFragment first = tab(activity);
        menu(activity, R.id.tab);
        assertEquals(2, tabs().size());
        assertBadge(activity, 2);
        // The menu's new tab becomes the current fragment, and the first one is hidden, not
        // removed.
        assertFalse(tab(activity) == first);
        assertTrue(first.isHidden());

        menu(activity, R.id.privatetab);
        assertEquals(3, tabs().size());
        assertBadge(activity, 3);
        // The private entry adds a third tab, counted in both the table and the badge, and it is
        // the current one.
        assertTrue(tab(activity).isPrivateTab());
    }

    @Test
    public void tabsAreRestoredAfterTheActivityIsRecreated() throws Exception {
        // The URL extra makes the launcher screen open that page in its first tab.
        Intent link = new Intent(launcher()).putExtra("com.lanbetia.webexplorer.url", "https://a.example/");
        MainActivity activity = start(link);
        pageLoads(activity, "https://a.example/");
        type(activity, "https://b.example/");
        pageLoads(activity, "https://b.example/");
        menu(activity, R.id.tab);
        assertEquals(2, tabs().size());

        // recreate destroys the screen and builds a new one, so the activity reference must be
        // fetched again from the controller.
        controller.recreate();
        settle();
        activity = controller.get();
        assertEquals(2, tabs().size());
        assertBadge(activity, 2);
        // The page tab, behind the new one, has its history back.
        String pageTab = tabs().stream().filter(t -> !t.getTabId().equals(tab(controller.get()).getTabId())).findFirst().get().getTabId();
        ExplorerFragment restored = (ExplorerFragment) activity.getSupportFragmentManager().findFragmentByTag(pageTab);
        assertEquals("https://b.example/", restored.getWebView().getUrl());
        // The restored WebView is on b and can go back to a, so its history came back with it.
        assertTrue(restored.getWebView().canGoBack());

        // Started again from the launcher: the same tabs, the selected one in front.
        String selected = tab(activity).getTabId();
        close();
        // A fresh launch with two tabs in the table opens none of its own: the count stays 2 and
        // the tab selected before is in front.
        activity = start(launcher());
        assertEquals(2, tabs().size());
        assertEquals(selected, tab(activity).getTabId());
        assertBadge(activity, 2);
    }
}
