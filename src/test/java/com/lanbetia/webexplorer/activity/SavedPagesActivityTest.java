/*
 * Robolectric tests for the saved pages screen. save() stores a page in three places: a
 * RecentEntry row written by SaveSnapshotThread, the file name in WebStorage2's offline-pages
 * list, and an empty file at getSavedPagePath. open() grants storage permissions and starts the
 * screen. assertShown polls the title views while idling the main looper, and rowMenu runs an item
 * from a row's popup menu through ShadowPopupMenu. The tests cover ordering, opening a page back
 * on the main screen, share, delete, search and the empty state.
 */
package com.lanbetia.webexplorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.web2.MainActivity;
import com.lanbetia.webexplorer.web2.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.model.RecentEntry;
import app.utils.WebStorage2;
import snapshot.SaveSnapshotThread;

/**
 * The saved pages screen, over pages saved as the main screen saves them: a row through
 * SaveSnapshotThread, the archive file, and its name in the offline-pages list.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPagesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Activity screen;
    private RecyclerView list;

    @Before
    public void noPagesSaved() throws Exception {
        // The database instance outlives each test's application.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(context).clearAllTables()).get();
    }

    private void save(String fileName, String title, String url) throws Exception {
        RecentEntry page = new RecentEntry();
        page.setFileName(fileName);
        page.setTitle(title);
        page.setUrl(url);
        // The file name doubles as the save time, so it must parse as a long; "200" ranks newer
        // than "100".
        page.setSavedAt(Long.parseLong(fileName));
        // The thread gets a plain Activity that is built but never set up.
        SaveSnapshotThread thread = new SaveSnapshotThread(page, Robolectric.buildActivity(Activity.class).get());
        thread.start();
        // Joining makes the row exist before the screen reads it.
        thread.join();
        WebStorage2.addOfflinePage(context, fileName);
        // An empty file is enough for the delete test to watch it disappear.
        new FileOutputStream(WebStorage2.getSavedPagePath(context, fileName)).close();
    }

    private void open(Intent intent) throws Exception {
        // Granted before the screen is built, so its storage permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(SavedPagesActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void theListShowsTheSavedPagesNewestFirst() throws Exception {
        save("100", "Older", "https://a.com/old");
        save("200", "Newer", "https://a.com/new");
        open(new Intent(context, SavedPagesActivity.class));
        // Newest first: "200" (Newer) comes before "100" (Older).
        assertShown("Newer,Older");
        assertEquals("https://a.com/new", ((TextView) list.getChildAt(0).findViewById(R.id.url)).getText().toString());
        // With pages listed, the empty text is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.textView).getVisibility());
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    @Test
    public void aTappedPageIsOpenedByTheMainScreenFromItsFile() throws Exception {
        save("100", "Page", "https://a.com/page");
        MainActivity main = MainActivityTest.startScreen(new Intent(context, MainActivity.class)).get();
        main.onMenuItemSelected(R.id.view_saved_webpages);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen opens saved pages for a result with request code 40.
        assertEquals(40, started.requestCode);
        open(started.intent);
        assertShown("Page");

        list.getChildAt(0).findViewById(R.id.title).performClick();
        // Tapping a title finishes the screen with RESULT_OK and hands back the file URL and the
        // page's own URL.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        String file = "file://" + WebStorage2.getSavedPagePath(context, "100");
        assertEquals(file, result.getStringExtra("offline_url"));
        assertEquals("https://a.com/page", result.getStringExtra("main_url"));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file, main.getCurrentFragment().getWebView().getUrl());
    }

    @Test
    public void shareSendsTheUrl() throws Exception {
        save("100", "Page", "https://a.com/page");
        open(new Intent(context, SavedPagesActivity.class));
        assertShown("Page");
        rowMenu(0, R.id.share);
        // The started intent is a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the page
        // URL.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://a.com/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        save("100", "Older", "https://a.com/old");
        save("200", "Newer", "https://a.com/new");
        open(new Intent(context, SavedPagesActivity.class));
        assertShown("Newer,Older");

        // Row 1 is Older, saved as "100".
        rowMenu(1, R.id.delete);
        assertShown("Newer");
        assertFalse(new File(WebStorage2.getSavedPagePath(context, "100")).exists());
        assertTrue(new File(WebStorage2.getSavedPagePath(context, "200")).exists());
        List<RecentEntry> rows = new ArrayList<>();
        // The database delete finishes later, so the rows are read up to 100 times until one is
        // left.
        for (int i = 0; i < 100 && rows.size() != 1; i++)
            rows = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(context).savedPageDao().getAll()).get();
        assertEquals("200", rows.get(0).getFileName());

        // Once the last page is deleted the empty text shows.
        rowMenu(0, R.id.delete);
        // An empty string means no rows are attached.
        assertShown("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void searchFiltersByTitleOrUrl() throws Exception {
        // A page with no title shows an empty title, so newest first gives "News,Recipes," with a
        // trailing empty entry.
        save("100", null, "https://a.com/untitled");
        save("200", "Recipes", "https://b.org/food");
        save("300", "News", "https://c.net/today");
        open(new Intent(context, SavedPagesActivity.class));
        assertShown("News,Recipes,");

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "recipe" matches a title regardless of case.
        search.setQuery("recipe", false);
        assertShown("Recipes");
        search.setQuery("C.NET", false);
        assertShown("News");
    }

    @Test
    public void withNoneSavedTheEmptyTextShows() throws Exception {
        open(new Intent(context, SavedPagesActivity.class));
        // Polls up to 100 times while the bar stays visible, until loading ends.
        for (int i = 0; i < 100 && screen.findViewById(R.id.bar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
        assertEquals(0, list.getChildCount());
    }

    /** Waits for the list (read and filtered off the main thread) to show these titles. */
    private void assertShown(String titles) throws InterruptedException {
        String shown = null;
        // The loop polls up to 100 times with a 10 ms sleep, about a second, and stops early once
        // the text matches. Rows titled Newer and Older join to "Newer,Older".
        for (int i = 0; i < 100 && !titles.equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < list.getChildCount(); r++)
                rows.add(((TextView) list.getChildAt(r).findViewById(R.id.title)).getText().toString());
            shown = String.join(",", rows);
        }
        // On a timeout, this reports the last text seen.
        assertEquals(titles, shown);
    }

    private void rowMenu(int position, int item) {
        list.getChildAt(position).findViewById(R.id.more).performClick();
        // The more button opens a PopupMenu, which the shadow records as the latest one.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        // Idling runs the work the chosen item posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
