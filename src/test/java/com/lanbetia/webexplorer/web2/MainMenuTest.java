/*
 * Tests the main screen's options popup entries, the WebView's long-press menu and the exit sheet,
 * each on a screen started from the launcher with PAGE loaded and titled. Setup and teardown go
 * through a MainActivityTest instance, which empties the tab table, starts the screen, and replays
 * the load before the title arrives. The Page shadow adds find-in-page and archive saving on top
 * of LoadedWebView, and Grants records that location grants were cleared. Database writes, queue
 * work and broadcasts finish on other threads, so tests poll with waitFor instead of asserting at
 * once. exitWith catches the app's call to exit with a SecurityManager, so the test run survives
 * it.
 */
package com.lanbetia.webexplorer.web2;

import static com.lanbetia.webexplorer.activity.HistoryActivityTest.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.views.ExplorerFragment;

import app.history.HistoryItem;
import app.jalremex.AddToHomeScreenDialog;
import app.jalremex.ExitDialogFragment;
import app.tabs.BrowsingDataUtils;
import app.utils.WebStorage2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen's options popup and long-press menu, run on a screen started as the launcher with a page loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {MainMenuTest.Page.class, MainMenuTest.Grants.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    // The page every test starts on; bookmark, share, save, shortcut and report checks compare
    // against it.
    private static final String PAGE = "https://example.com/page";
    // Gives access to MainActivityTest's instance helpers, noTabs, start, tabs and close, and to
    // the controller they keep.
    private final MainActivityTest screen = new MainActivityTest();
    private MainActivity main;

    /** A loaded page as MainActivityTest has it, with what Robolectric leaves out: three matches, and its web archive. */
    @Implements(WebView.class)
    public static class Page extends MainActivityTest.LoadedWebView {
        /**
         * The listener the app registers; each find call reports its result through it.
         */
        private WebView.FindListener findListener;
        /**
         * Index of the current match, always 0, 1 or 2.
         */
        private int match;

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected void findAllAsync(String term) {
            // Every search finds three matches and starts at the first, which the find bar shows
            // as 1 of 3.
            match = 0;
            findListener.onFindResultReceived(0, 3, true);
        }

        @Implementation
        protected void findNext(boolean forward) {
            // Forward adds 1; backward adds 2, which modulo 3 is one step back: from 1 backward
            // gives (1 + 2) % 3 = 0, and from 0 backward wraps to 2.
            match = (match + (forward ? 1 : 2)) % 3;
            findListener.onFindResultReceived(match, 3, true);
        }

        @Implementation
        protected void saveWebArchive(String path, boolean autoname, ValueCallback<String> callback) throws Exception {
            // Writes a short file at the requested path, so the saving test finds a real archive
            // on disk; autoname has no effect here.
            try (FileWriter out = new FileWriter(path)) {
                out.write("MIME-Version: 1.0");
            }
            // The path is reported back as the saved archive, as on success.
            callback.onReceiveValue(path);
        }
    }

    /** The WebView's store of the sites' location grants, which Robolectric leaves out. */
    @Implements(GeolocationPermissions.class)
    public static class Grants {
        /**
         * Static, so a test can read it through the class after the app calls clearAll on the
         * instance it got.
         */
        static boolean cleared;

        @Implementation
        protected static GeolocationPermissions getInstance() {
            // newInstanceOf creates the object without running GeolocationPermissions' own
            // constructor.
            return Shadow.newInstanceOf(GeolocationPermissions.class);
        }

        @Implementation
        protected void clearAll() {
            cleared = true;
        }
    }

    @Before
    public void start() throws Exception {
        screen.noTabs();
        // The URL extra opens PAGE directly in the first tab.
        main = screen.start(new Intent(MainActivityTest.launcher()).putExtra("com.lanbetia.webexplorer.url", PAGE));
        // Replays the load so the address bar, history and menu state reflect PAGE.
        MainActivityTest.pageLoads(main, PAGE);
        // Sends a title, so entries that use the page's title, such as the shortcut label, see
        // Page.
        webView().getWebChromeClient().onReceivedTitle(webView(), "Page");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        screen.close();
    }

    private WebView webView() {
        return MainActivityTest.webView(main);
    }

    /** The URL the current tab's WebView was given; null while it has none or no view yet. */
    private String url() {
        ExplorerFragment tab = main.getCurrentFragment();
        return tab == null || tab.getWebView() == null ? null : tab.getWebView().getUrl();
    }

    /** Lets the main thread and the background queues run until [done] holds (at most 4 s). */
    private void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 20 ms, about four seconds, idling the main looper between checks.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a timeout fails the test here instead of later.
        assertTrue(done.call());
    }

    private int tabCount() throws Exception {
        return screen.tabs().size();
    }

    private void menu(int id) throws Exception {
        MainActivityTest.menu(main, id);
    }

    /** Long-presses a target of [type] on the page and taps the entry [id] of the menu that shows. */
    private void longPress(int type, String target, int id) {
        // The hit-test result is what the app reads to decide which long-press menu to build.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(type, target));
        webView().showContextMenu();
        // The menu shows as an AlertDialog whose list rows are MenuItems.
        clickItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), id);
    }

    private void clickItem(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches rows by menu item id, not by position, so the order of entries does not
            // matter.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure names the id's resource entry, so a missing entry says which one.
        fail("no entry " + main.getResources().getResourceEntryName(id));
    }

    /** Taps the button labelled [text] inside [parent]. */
    private void tap(View parent, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their visible label; the first match is clicked.
        parent.findViewsWithText(found, main.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Takes the next activity started through the application, in start order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String clipboard() {
        // Text of the first item of the primary clip, which copy entries set.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void bookmarkThePageAndRemoveIt() throws Exception {
        AppDatabase db = AppDatabase.getInstance(main);
        menu(R.id.menu_bookmark);
        // The snackbar appearing marks that the bookmark has been saved.
        waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(1, (int) off(() -> db.bookmarkDao().getByUrl(PAGE).size()));
        // Saved at the root, which is parent 0.
        assertEquals(0, (int) off(() -> db.bookmarkDao().getByUrl(PAGE).get(0).getParent()));
        // The bookmarks-changed broadcast reloads the address bar's suggestions.
        waitFor(() -> main.getBinding().topBar.fullScreenUrl.urlView.getAdapter().getCount() == 1);

        // Once the page is bookmarked the filled entry is offered, and tapping it removes the
        // bookmark.
        menu(R.id.menu_bookmark_filled);
        assertEquals(main.getString(R.string.removed_from_bookmarks), ShadowToast.getTextOfLatestToast());
        waitFor(() -> off(() -> db.bookmarkDao().getByUrl(PAGE).isEmpty()));
    }

    @Test
    public void bookmarkIsRefusedForAnUnsupportedSchemeOrAnEmptyPage() throws Exception {
        AppDatabase db = AppDatabase.getInstance(main);
        // Loaded directly on the fragment, bypassing the address bar.
        main.getCurrentFragment().loadUrl("ftp://example.com/file");
        waitFor(() -> "ftp://example.com/file".equals(url()));
        menu(R.id.bookmark);
        assertEquals(main.getString(R.string.bookmark_cannot_save_url), ShadowToast.getTextOfLatestToast());

        // A new tab on the default homepage shows the start page, with no URL.
        menu(R.id.tab);
        waitFor(() -> tabCount() == 2 && main.getCurrentFragment().isWebViewHidden());
        // Reset so the next assertion sees a new toast and not the one left by the ftp attempt.
        ShadowToast.reset();
        menu(R.id.bookmark);
        assertEquals(main.getString(R.string.bookmark_cannot_save_url), ShadowToast.getTextOfLatestToast());
        // Leaves 200 ms for any background insert before asserting that no root bookmark was
        // written.
        Thread.sleep(200);
        assertEquals(0, (int) off(() -> db.bookmarkDao().getRootBookmarks().size()));
    }

    @Test
    public void screensOpenAndAUrlTheyReturnOpensInANewTab() throws Exception {
        // Each row holds a menu entry and the request code its screen must be started with; names
        // lists the expected classes in the same order.
        int[][] screens = {{R.id.viewbookmark, 30}, {R.id.history, 20}, {R.id.setting, 50}};
        String[] names = {"web2.BookmarksActivity", "activity.HistoryActivity", "activity.SettingsActivity"};
        for (int i = 0; i < screens.length; i++) {
            menu(screens[i][0]);
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("com.lanbetia.webexplorer." + names[i], started.intent.getComponent().getClassName());
            assertEquals(screens[i][1], started.requestCode);
            // Starts the screen itself and checks it stays open on the intent it was given.
            opens(started.intent);
            String url = "https://example.org/" + i;
            // The returned URL opens in a new tab: i + 2 tabs, counting the first one, with the
            // returned URL in front.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("url", url));
            int tabs = i + 2;
            waitFor(() -> tabCount() == tabs && url.equals(url()));
        }
        // Settings may also come back without a URL: nothing opens.
        menu(R.id.setting);
        // Without a URL no tab opens, which the count of 5 below confirms: four after the loop
        // plus the saved page.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        menu(R.id.download);
        Intent downloads = nextStarted();
        assertEquals("com.lanbetia.webexplorer.activity.DownloadActivity", downloads.getComponent().getClassName());
        opens(downloads);

        menu(R.id.view_saved_webpages);
        ShadowActivity.IntentForResult saved = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.lanbetia.webexplorer.activity.SavedPagesActivity", saved.intent.getComponent().getClassName());
        assertEquals(40, saved.requestCode);
        opens(saved.intent);
        // The offline copy's file URI; main_url carries the page it was saved from.
        String offline = new File(main.getFilesDir(), "Saved Webpages/1.mht").toURI().toString();
        shadowOf(main).receiveResult(saved.intent, Activity.RESULT_OK,
                new Intent().putExtra("offline_url", offline).putExtra("main_url", PAGE));
        waitFor(() -> tabCount() == 5 && offline.equals(url()));
        // The WebView shows the file, but the tab reports the page's own URL.
        assertEquals(PAGE, main.getCurrentFragment().getCurrentUrl());
        assertEquals(main.getCurrentFragment().getTabId(), MainActivity.Companion.getCurrentTabId());
        // Exactly one tab fragment is visible after all the switches.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExplorerFragment && f.isVisible()).count());
    }

    /** Starts the screen [intent] names, as the system would, and checks it stays open. */
    @SuppressWarnings("unchecked")
    private static void opens(Intent intent) throws Exception {
        // Loads the class by the name the intent carries; the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(type, intent).setup().get().isFinishing());
    }

    @Test
    public void shareSendsTheUrl() throws Exception {
        menu(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the URL as its text.
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveOfflineWritesTheArchiveAndItsRow() throws Exception {
        menu(R.id.saved_webpage);
        // The saving toast shows at once; the row and the file follow on other threads.
        assertEquals(main.getString(R.string.saving_snapshot), ShadowToast.getTextOfLatestToast());
        waitFor(() -> off(() -> AppDatabase.getInstance(main).savedPageDao().getAll().size()) == 1);
        String name = off(() -> AppDatabase.getInstance(main).savedPageDao().getAll().get(0).getFileName());
        assertEquals(PAGE, off(() -> AppDatabase.getInstance(main).savedPageDao().getAll().get(0).getUrl()));
        // The archive lies under Saved Webpages in the app's files directory, named after the
        // row's file name with .mht added.
        assertTrue(new File(main.getFilesDir(), "Saved Webpages/" + name + ".mht").isFile());
    }

    @Test
    public void findInPageCountsStepsAndClosesOnBack() throws Exception {
        View findBar = main.getBinding().topBar.findBar.findContainer;
        TextView count = main.getBinding().topBar.findBar.matchCount;
        menu(R.id.find);
        assertEquals(View.VISIBLE, findBar.getVisibility());
        // Typing into the find bar searches, which Page answers with three matches.
        main.getBinding().topBar.findBar.text.setText("page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 of 3", count.getText().toString());
        // Next moves to the second match, and previous back to the first.
        tap(findBar, R.string.next);
        assertEquals("2 of 3", count.getText().toString());
        tap(findBar, R.string.previous);
        assertEquals("1 of 3", count.getText().toString());

        // Back closes the find bar, clears the count and brings the address bar back, instead of
        // leaving the screen.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, findBar.getVisibility());
        assertEquals(View.VISIBLE, main.getBinding().topBar.urlBar.getVisibility());
        assertEquals("", count.getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void longPressOnALink() throws Exception {
        String link = "http://localhost:1/report.pdf";
        // Copy puts the link's URL on the clipboard.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, R.id.copy_link_context_menu_id);
        assertEquals(link, clipboard());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, R.id.share_link_context_menu_id);
        // Share starts a chooser whose wrapped intent carries the link.
        assertEquals(link, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Save link downloads the link's target, with no storage permission above Android 10.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, R.id.save_link_context_menu_id);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) id++;
        assertEquals(link, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        String tab = main.getCurrentFragment().getTabId();
        // The query suffix keeps each URL distinct; a background tab is added to the table while
        // the current tab stays in front.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link + "?back", R.id.open_new_background_tab);
        waitFor(() -> tabCount() == 2);
        assertEquals(tab, main.getCurrentFragment().getTabId());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link + "?new", R.id.open_newtab_context_menu_id);
        // A new tab opens the link and comes to the front.
        waitFor(() -> tabCount() == 3 && (link + "?new").equals(url()));
        assertNotEquals(tab, main.getCurrentFragment().getTabId());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link + "?open", R.id.open_context_menu_id);
        // Open loads the link in the current tab, so the count stays at 3.
        waitFor(() -> (link + "?open").equals(url()));
        assertEquals(3, tabCount());
    }

    @Test
    public void longPressOnAnImage() throws Exception {
        String image = "https://example.com/cat.png";
        longPress(WebView.HitTestResult.IMAGE_TYPE, image, R.id.share_link_context_menu_id);
        // Sharing an image sends its URL as the text.
        assertEquals(image, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // An image in a data: URL is written to the app's Downloads folder and listed as a completed download.
        longPress(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0K", R.id.download_context_menu_id);
        // The download lands in the app's external Downloads folder, as one file.
        File[] saved = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The file holds the decoded bytes of the data URL, six of them here.
        assertEquals(6, saved[0].length());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getCompletedDownloadsCount());

        longPress(WebView.HitTestResult.IMAGE_TYPE, image, R.id.view_image_context_menu_id);
        // View image loads the image's URL in the tab.
        waitFor(() -> image.equals(url()));
    }

    /** An image inside a link gets both the link's and the image's entries; a text field gets no menu. */
    @Test
    public void longPressMenuFollowsTheTarget() {
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://example.com/a"));
        webView().showContextMenu();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Integer> ids = new ArrayList<>();
        // Collects the ids of every entry the menu offers.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        assertTrue(ids.containsAll(List.of(R.id.copy_link_context_menu_id, R.id.save_link_context_menu_id, R.id.view_image_context_menu_id, R.id.download_context_menu_id)));
        // No dial entry, which is for phone numbers only.
        assertFalse(ids.contains(R.id.dial_context_menu_id));

        ShadowDialog.getLatestDialog().dismiss();
        // Reset so getLatestDialog returns null unless a new dialog shows.
        ShadowDialog.reset();
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        webView().showContextMenu();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressOnAPhoneNumberAnAddressAndAPlace() throws Exception {
        longPress(WebView.HitTestResult.PHONE_TYPE, "5551234", R.id.dial_context_menu_id);
        // Dial starts an activity on a tel: URI built from the number.
        assertEquals("tel:5551234", nextStarted().getDataString());
        longPress(WebView.HitTestResult.PHONE_TYPE, "5551234", R.id.copy_phone_context_menu_id);
        assertEquals("5551234", clipboard());

        longPress(WebView.HitTestResult.EMAIL_TYPE, "me@example.com", R.id.email_context_menu_id);
        // Email uses a mailto: URI.
        assertEquals("mailto:me@example.com", nextStarted().getDataString());
        longPress(WebView.HitTestResult.EMAIL_TYPE, "me@example.com", R.id.copy_mail_context_menu_id);
        assertEquals("me@example.com", clipboard());

        longPress(WebView.HitTestResult.GEO_TYPE, "1 Main St", R.id.map_context_menu_id);
        // Map uses a geo URI at 0,0 with the address as a query, spaces encoded as plus signs.
        assertEquals("geo:0,0?q=1+Main+St", nextStarted().getDataString());
        longPress(WebView.HitTestResult.GEO_TYPE, "1 Main St", R.id.copy_geo_context_menu_id);
        assertEquals("1 Main St", clipboard());
    }

    @Test
    public void addToHomeScreenPinsAShortcut() throws Exception {
        menu(R.id.homescreen);
        // The menu entry pins a shortcut straight away here, with no dialog.
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(PAGE, pinned.get(0).getIntent().getDataString());
    }

    /** The dialog that asks below Android 8: the page's icon, the warning only while blocking is off. */
    @Test
    public void addToHomeScreenDialogShowsTheIconAndPinsIt() {
        // An 8 × 8 bitmap, compared below pixel for pixel with what the dialog shows.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each pass shows the dialog with one blocking flag and presses add, so two shortcuts are
        // pinned, the last with blocking on.
        for (boolean blocking : new boolean[]{false, true}) {
            AddToHomeScreenDialog dialog = AddToHomeScreenDialog.newInstance(PAGE, "Page", blocking, icon);
            dialog.show(main.getSupportFragmentManager(), "add");
            shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = dialog.requireDialog();
            assertEquals(blocking ? View.GONE : View.VISIBLE, shown.findViewById(R.id.homescreen_dialog_warning_layout).getVisibility());
            assertTrue(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.homescreen_icon)).getDrawable()).getBitmap().sameAs(icon));
            shown.findViewById(R.id.addtohomescreen_dialog_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Page", pinned.get(pinned.size() - 1).getShortLabel().toString());
        // The last pinned shortcut carries the blocking flag it was made with.
        assertTrue(pinned.get(pinned.size() - 1).getIntent().getBooleanExtra("blocking_enabled", false));
    }

    @Test
    public void speedDialPutsThePageOnTheStartPage() throws Exception {
        menu(R.id.speed_dial);
        // Speed dial adds the page to the saved start-page pages.
        waitFor(() -> WebStorage2.getSavedCount(main) == 1);
        menu(R.id.tab);
        // A new tab shows the start page; its view must exist before the grid is looked up.
        waitFor(() -> tabCount() == 2 && main.getCurrentFragment().isWebViewHidden() && main.getCurrentFragment().getView() != null);
        RecyclerView startPage = main.getCurrentFragment().getView().findViewById(R.id.start_page);
        waitFor(() -> startPage.getAdapter().getItemCount() == 1);

        // A long press offers a new tab and delete; a tap opens the page.
        longPressTile(startPage, R.id.new_tab);
        waitFor(() -> tabCount() == 3);
        // A tap on the tile loads its page in the current tab.
        startPage.getChildAt(0).findViewById(R.id.frame_layout).performClick();
        waitFor(() -> PAGE.equals(url()));

        // Home brings the start page back so the tile can be long-pressed again.
        main.getBinding().bottomBar.homeButton.performClick();
        longPressTile(startPage, R.id.delete);
        waitFor(() -> startPage.getAdapter().getItemCount() == 0);
    }

    private void longPressTile(RecyclerView startPage, int id) throws Exception {
        waitFor(() -> startPage.getVisibility() == View.VISIBLE);
        // Measures and lays out the grid at an exact 1000 × 1000, so the RecyclerView has bounds
        // and children to press.
        startPage.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        startPage.layout(0, 0, 1000, 1000);
        startPage.getChildAt(0).findViewById(R.id.frame_layout).performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container whose first child is the
        // list.
        clickItem((ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0)), id);
    }

    @Test
    public void reportBrokenSiteOpensItsScreenWithTheUrl() throws Exception {
        menu(R.id.report_site_issues);
        Intent started = nextStarted();
        assertEquals("com.lanbetia.webexplorer.activity.BrokenSiteActivity", started.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(com.lanbetia.webexplorer.activity.BrokenSiteActivity.class, started).setup().get();
        // The report screen shows the URL it was started with.
        assertEquals(PAGE, ((TextView) report.findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void exitSheetShowsOnceFromThePowerEntryAndTheListsExit() throws Exception {
        menu(R.id.menu_power);
        ExitDialogFragment sheet = (ExitDialogFragment) main.getSupportFragmentManager().findFragmentByTag("EXIT_FRAGMENT_TAG");
        assertTrue(sheet.requireDialog().isShowing());
        // A second tap shows no second sheet; the list's Exit entry shows it too.
        menu(R.id.menu_power);
        // A second tap of the power entry still leaves exactly one sheet.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExitDialogFragment).count());
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        menu(R.id.exit);
        // The list's Exit entry shows the sheet again after it was dismissed.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("EXIT_FRAGMENT_TAG") instanceof ExitDialogFragment);
    }

    /**
     * Stops Runtime.exit where the app calls it, so the test run goes on, and keeps the status it was given and the
     * tabs left then (the app, which goes on here, would open a homepage tab for the empty table).
     */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Null until checkExit runs; volatile, because exit can be called on another thread while
         * waitFor reads this on the test thread.
         */
        volatile Integer status;
        /**
         * -1 until checkExit records the count.
         */
        volatile int tabsLeft = -1;

        /**
         * Allows every other check, including the later setSecurityManager(null) that removes this
         * trap.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Counts the tabs when exit is called, before the app, which goes on running here, can
            // open a new one.
            tabsLeft = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).tabDao().getAllTabs().size();
            this.status = status;
            // Throwing stops the exit, so the JVM and the test run go on.
            throw new SecurityException("exit " + status);
        }
    }

    /** Taps [button] on the exit sheet and returns the status the app exits with, once its tabs are closed. */
    private int exitWith(int button) throws Exception {
        // Adds a second tab, so the exit has more than one tab to close.
        menu(R.id.tab);
        menu(R.id.menu_power);
        ExitDialogFragment sheet = (ExitDialogFragment) main.getSupportFragmentManager().findFragmentByTag("EXIT_FRAGMENT_TAG");
        ExitTrap trap = new ExitTrap();
        // Installed only around the click; the finally removes it even when the wait fails.
        System.setSecurityManager(trap);
        try {
            sheet.requireDialog().findViewById(button).performClick();
            waitFor(() -> trap.status != null);
        } finally {
            System.setSecurityManager(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Both the tab table and the fragment manager are empty at exit.
        assertEquals(0, trap.tabsLeft);
        assertEquals(0, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExplorerFragment).count());
        return trap.status;
    }

    @Test
    public void exitClosesTheTabsAndEndsTheApp() throws Exception {
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        assertEquals(0, exitWith(R.id.exit));
        // A plain exit leaves the cookie in place.
        assertEquals("session=1", CookieManager.getInstance().getCookie(PAGE));
    }

    @Test
    public void clearDataAndExitClearsCookiesHistoryAndLocationGrants() throws Exception {
        HistoryItem visit = new HistoryItem();
        visit.setUrl(PAGE);
        AppDatabase db = AppDatabase.getInstance(main);
        // A history row for the page, inserted off the main thread.
        off(() -> { db.historyDao().insert(visit); return null; });
        CookieManager.getInstance().setCookie(PAGE, "session=1");

        assertEquals(0, exitWith(R.id.clearData));
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        assertTrue(Grants.cleared);
        // History is cleared on another thread, so it is polled until empty.
        waitFor(() -> off(() -> db.historyDao().getAll().isEmpty()));
    }
}
