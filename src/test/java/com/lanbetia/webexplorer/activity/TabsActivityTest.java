/*
 * Robolectric tests of the tab switcher on a fixed 360x640dp xhdpi screen, drawn with native
 * graphics so pixels can be checked. Before each test, tabs A and B (normal) and P (private) are
 * stored through the repository and B is selected. Each test starts the main screen, opens the
 * switcher through the tabs button and acts through clicks, touch events or the overflow menu. It
 * then checks stored tabs through the DAO, adapter counts or the result intent. Repository work
 * runs through a queue and reaches the screens through LiveData on the main looper, so every
 * action is followed by settle() before anything is asserted.
 */
package com.lanbetia.webexplorer.activity;

import static app.tabs2.TabRepositoryTest.onQueue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.tabs2.TabDao;
import app.tabs2.TabEntity;
import app.tabs2.TabRepository;
import app.utils.AppUtils;
import app.utils.BadgeBitmap;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.web2.MainActivity;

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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The tab switcher over tabs stored through TabRepository, opened from the main screen's tabs button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsActivityTest {

    /**
     * Built on the application context, so every test and both screens read and write the same
     * database through it; dao reaches the same rows directly.
     */
    private final TabRepository repository = new TabRepository(RuntimeEnvironment.getApplication());
    private final TabDao dao = repository.getTabDao();
    /**
     * Set by open(); the main screen's controller, torn down in closeScreens.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;
    /**
     * Replaced on every reopen(), which first destroys the one it held, so closeScreens only has
     * the latest switcher left to stop.
     */
    private ActivityController<TabsActivity> switcher;
    /**
     * Ids of the two normal tabs and the private one, assigned in storeTabs in that order.
     */
    private String a, b, p;

    /**
     * Creates the tab through the repository's suspend call, driven to completion with
     * runBlocking, then writes its URL and title on the queue; the id comes from createTab.
     */
    private String store(String url, String title, boolean isPrivate) throws InterruptedException {
        String id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.createTab(url, false, false, isPrivate, c));
        onQueue(() -> { dao.updateUrlAndTitle(id, url, title, true); return 0; });
        return id;
    }

    /** Lets the queue, Room's LiveData and the main looper catch up. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of about 20 ms each, roughly 400 ms in all, with the queue drained and the
        // main looper idled in every round so work posted by one round is seen by the next.
        for (int i = 0; i < 20; i++) {
            onQueue(() -> 0);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void storeTabs() throws Exception {
        // Clears earlier tests' tabs first, so the switcher lists exactly these three.
        onQueue(() -> { dao.clearAll(); return 0; });
        a = store("https://a.example/", "Page A", false);
        b = store("https://b.example/", "Page B", false);
        p = store("https://p.example/", "Private P", true);
        // B is selected, so each switcher opens with B as the current tab.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.selectTab(b, c));
    }

    /** Stops the screens, whose observers of the shared database would otherwise outlive the test. */
    @After
    public void closeScreens() {
        // Assumes open() has run; the switcher goes first, then the main screen that started it.
        switcher.pause().stop().destroy();
        app.pause().stop().destroy();
    }

    /** Starts the app, gives the tabs their page titles, and opens the switcher from the tabs button. */
    private TabsActivity open() throws InterruptedException {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        // The main screen's first tab fragment appears only after asynchronous work, so this waits
        // up to 100 settle rounds for it.
        for (int i = 0; i < 100 && main.getCurrentFragment() == null; i++) settle();
        // Each row holds a tab id, its URL and its title, written again after the main screen has
        // started.
        for (String[] tab : new String[][] {{a, "https://a.example/", "Page A"}, {b, "https://b.example/", "Page B"}, {p, "https://p.example/", "Private P"}}) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.updateTabAsync(tab[0], tab[1], tab[2], c));
        }
        TabsActivity switcher = reopen();
        // The switcher is told which tab is selected (B) and that it did not come from private
        // mode; the default of true makes a missing extra fail.
        assertEquals(b, switcher.getIntent().getStringExtra("selected"));
        assertFalse(switcher.getIntent().getBooleanExtra("private_mode", true));
        return switcher;
    }

    /** Opens the switcher from the main screen's tabs button (again), as request 10. */
    private TabsActivity reopen() throws InterruptedException {
        // Only one switcher is kept alive at a time.
        if (switcher != null) switcher.pause().stop().destroy();
        main.onTabsButtonClick(null);
        // The button starts the switcher for a result, and the main screen relies on code 10 to
        // recognise that result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        // Building from the intent the main screen started gives the switcher the same extras as
        // on a device.
        switcher = Robolectric.buildActivity(TabsActivity.class, started.intent).setup();
        settle();
        return switcher.get();
    }

    /**
     * Needs the list to be laid out with that position bound; otherwise the holder lookup returns
     * null.
     */
    private static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the overflow popup anchored on the tabs button and clicks each row whose menu item has
     * the given id, passing the row's position as both position and id.
     */
    private void menu(TabsActivity switcher, int id) throws InterruptedException {
        switcher.more(switcher.findViewById(R.id.tabs));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) items.performItemClick(null, i, i);
        }
        settle();
    }

    /**
     * Ids of stored tabs in the DAO's order, kept only where the private flag matches.
     */
    private List<String> stored(boolean isPrivate) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        for (TabEntity tab : onQueue(dao::getAllTabs)) if (tab.isPrivate() == isPrivate) ids.add(tab.getTabId());
        return ids;
    }

    /**
     * Throws if no tab is selected, so callers only use it while one is.
     */
    private String selected() throws InterruptedException {
        return onQueue(() -> dao.getSelectedTab().getTabId());
    }

    @Test
    public void bothPagesListTheirTabsWithTitlesAndMarkTheSelected() throws Exception {
        TabsActivity switcher = open();
        RecyclerView normal = switcher.getNormalTab().binding.recyclerView;
        // The normal page lists A and B (two items); the private page below lists P alone.
        assertEquals(2, normal.getAdapter().getItemCount());
        // Each thumbnail carries its tab's title as content description, so the titles written in
        // open() are what the cards show.
        assertEquals("Page A", card(normal, 0).findViewById(R.id.thumbnail).getContentDescription());
        assertEquals("Page B", card(normal, 1).findViewById(R.id.thumbnail).getContentDescription());
        assertEquals(1, switcher.getIncognitoTab().binding.recyclerView.getAdapter().getItemCount());
        assertEquals("Private P", switcher.getIncognitoTab().binding.titleText.getText().toString());

        // The selected tab (B) gets a white outline just outside its card.
        Bitmap drawn = Bitmap.createBitmap(normal.getWidth(), normal.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the whole list into a bitmap shows what is painted outside the cards themselves.
        normal.draw(new Canvas(drawn));
        // The outline is checked 3 dp left of a card's edge, 100 px below its top.
        int outline = AppUtils.dpToPx(3f);
        // B's outline pixel is white, A's at the same offset is not, so only the selected card is
        // outlined.
        assertEquals(Color.WHITE, drawn.getPixel(card(normal, 1).getLeft() - outline, card(normal, 1).getTop() + 100));
        assertNotEquals(Color.WHITE, drawn.getPixel(card(normal, 0).getLeft() - outline, card(normal, 0).getTop() + 100));
    }

    @Test
    public void tappingAThumbnailSelectsItsTabAndReturns() throws Exception {
        TabsActivity switcher = open();
        // Tapping A's thumbnail makes A the stored selected tab, finishes the switcher and shows A
        // on the main screen.
        card(switcher.getNormalTab().binding.recyclerView, 0).findViewById(R.id.thumbnail).performClick();
        settle();
        assertEquals(a, selected());
        assertTrue(switcher.isFinishing());
        assertEquals(a, main.getCurrentFragment().getTabId());

        switcher = reopen();
        // On a fresh switcher, the private page's only card is P; tapping it puts P on the main
        // screen.
        card(switcher.getIncognitoTab().binding.recyclerView, 0).findViewById(R.id.thumbnail).performClick();
        settle();
        assertEquals(p, main.getCurrentFragment().getTabId());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void theCloseButtonClosesThatTabOnly() throws Exception {
        TabsActivity switcher = open();
        // Closing A leaves B as the only normal tab, keeps P and finishes the switcher.
        card(switcher.getNormalTab().binding.recyclerView, 0).findViewById(R.id.close).performClick();
        settle();
        assertEquals(List.of(b), stored(false));
        assertEquals(List.of(p), stored(true));
        assertTrue(switcher.isFinishing());

        switcher = reopen();
        // Closing P empties the private page and leaves B untouched.
        card(switcher.getIncognitoTab().binding.recyclerView, 0).findViewById(R.id.close).performClick();
        settle();
        assertEquals(List.of(b), stored(false));
        assertEquals(List.of(), stored(true));
        assertTrue(switcher.isFinishing());
    }

    /** The code lets a swipe (up or down) select the tab. */
    @Test
    public void aSwipeSelectsTheTab() throws Exception {
        TabsActivity switcher = open();
        RecyclerView list = switcher.getNormalTab().binding.recyclerView;
        View card = card(list, 0);
        // The gesture starts from the centre of A's card.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share the down time t; ten moves of 60 px each carry the finger 600 px up
        // within 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The lift at t + 110 ends the 600 px fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 600, 0));
        // A second on the main looper lets the swipe's animation run out before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(a, selected());
        // All three tabs are still stored, so the swipe selected A without closing any tab.
        assertEquals(3, stored(false).size() + stored(true).size());
        assertTrue(switcher.isFinishing());
    }

    /** Done (or Back) on the normal page selects the tab in view; on the private page it returns that tab's position. */
    @Test
    public void doneOnEachPage() throws Exception {
        TabsActivity switcher = open();
        // The title shows the tab in view, B.
        assertEquals("Page B", switcher.getNormalTab().binding.title.getText().toString());
        // A is selected behind the switcher's back; Done must still leave B, the tab in view,
        // selected.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.selectTab(a, c));
        switcher.onDoneClick(null);
        settle();
        assertEquals(b, selected());
        assertTrue(switcher.isFinishing());

        switcher = reopen();
        ((androidx.viewpager.widget.ViewPager) switcher.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 is the private page.
        settle();
        switcher.onBackPressed();
        // P is at position 0 in the private list; the default of -1 makes a missing extra fail.
        assertEquals(0, shadowOf(switcher).getResultIntent().getIntExtra("position", -1));
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void newTabAndNewPrivateTabAddATabToTheirPage() throws Exception {
        // A new normal tab makes three stored normal tabs, and the switcher's list shows all
        // three.
        open().openNewTab(null);
        settle();
        // Takes the switcher from the controller again; all later checks use this instance.
        TabsActivity recreated = switcher.get();
        assertEquals(3, stored(false).size());
        assertEquals(3, recreated.getNormalTab().binding.recyclerView.getAdapter().getItemCount());

        // The menu's new-private-tab item stores a second private tab, makes it the selected tab
        // and finishes the switcher.
        menu(recreated, R.id.new_incognito);
        assertEquals(2, stored(true).size());
        assertEquals(selected(), stored(true).get(1));
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void closePrivateTabsEmptiesThePrivatePage() throws Exception {
        TabsActivity switcher = open();
        // Only private tabs go: the private list is empty in storage and on screen, while both
        // normal tabs stay.
        menu(switcher, R.id.close_incognito);
        assertEquals(List.of(), stored(true));
        assertEquals(0, switcher.getIncognitoTab().binding.recyclerView.getAdapter().getItemCount());
        assertEquals(2, stored(false).size());
    }

    /** The main screen exits on position -1 (closeAllTabsAndExit ends the process, so it is not run here). */
    @Test
    public void closeAllReturnsPositionMinusOne() throws Exception {
        TabsActivity switcher = open();
        // The item with id tab is the close-all entry; it finishes with RESULT_OK and position -1,
        // the default of 0 making a missing extra fail.
        menu(switcher, R.id.tab);
        assertEquals(Activity.RESULT_OK, shadowOf(switcher).getResultCode());
        assertEquals(-1, shadowOf(switcher).getResultIntent().getIntExtra("position", 0));
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void theBadgeShowsTheTabCount() throws Exception {
        // The badge is compared with one drawn by BadgeBitmap for a count of 3, which matches all
        // three stored tabs with the private one included, at 24 dp square with a 2.5 dp white
        // stroke.
        ImageButton badge = open().findViewById(R.id.tabs);
        Bitmap shown = ((BitmapDrawable) badge.getDrawable()).getBitmap();
        int white = RuntimeEnvironment.getApplication().getColor(R.color.white);
        assertTrue(shown.sameAs(BadgeBitmap.createBadge(3, AppUtils.dpToPx(24f), AppUtils.dpToPx(24f), white, AppUtils.dpToPx(2.5f))));
    }
}
