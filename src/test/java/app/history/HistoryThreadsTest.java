/*
 * Checks the history worker threads against the app's database under Robolectric. Each thread is
 * started and joined, so its work is done before the next step. LoadHistoryThread's result is read
 * only after the main looper is idled, since its callback runs there. Each test clears the history
 * table first, so rows left by earlier tests don't change the counts.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.BookmarkData;

import com.lanbetia.webexplorer.database.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryThreadsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void run(Thread thread) throws InterruptedException {
        thread.start();
        // join makes the steps run one after another; none of the tests calls this helper for two
        // threads at once.
        thread.join();
    }

    private static HistoryItem visit(String url, String title, long timestamp) {
        HistoryItem item = new HistoryItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setTimestamp(timestamp);
        return item;
    }

    /** Loads the list the way the history screen gets it: built off the main thread, handed over on it. */
    private List<BookmarkData> load() throws InterruptedException {
        List<BookmarkData> result = new ArrayList<>();
        run(new LoadHistoryThread(context, list -> result.addAll(list), false));
        // The list is handed over on the main looper, so it stays empty until the looper runs its
        // pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void visitsAreListedNewestFirstAndDeleted() throws Exception {
        run(new ClearHistoryThread(context));
        run(new InsertHistoryThread(visit("https://old.example/", "Old page", 1_000L), context));
        run(new InsertHistoryThread(visit("https://new.example/", "New page", 2_000L), context));

        List<BookmarkData> listed = load();
        // Newest first: the 2_000 visit, inserted last, is listed first.
        assertEquals(2, listed.size());
        assertEquals("https://new.example/", listed.get(0).getUrl());
        assertEquals("New page", listed.get(0).getTitle());
        assertEquals("Old page", listed.get(1).getTitle());

        // The history list deletes a row through the id it was given.
        HistoryItem row = new HistoryItem();
        // Only the id is set; the deletion is shown by the other row being the one left.
        row.setId(listed.get(0).getId());
        run(new DeleteHistoryItemThread(row, context));
        listed = load();
        assertEquals(1, listed.size());
        assertEquals("https://old.example/", listed.get(0).getUrl());

        run(new ClearHistoryThread(context));
        assertTrue(load().isEmpty());
    }

    @Test
    public void urlThreadsTouchEveryRowOfThatUrlOnly() throws Exception {
        run(new ClearHistoryThread(context));
        run(new InsertHistoryThread(visit("https://a.example/", "A", 1L), context));
        run(new InsertHistoryThread(visit("https://a.example/", "A again", 2L), context));
        run(new InsertHistoryThread(visit("https://b.example/", "B", 3L), context));

        run(new UpdateColorThread("https://a.example/", "#112233", context));
        List<HistoryItem> rows = new ArrayList<>();
        // Read on a thread of its own, as every database call in these tests is; both a.example
        // rows must carry the new colour.
        run(new Thread(() -> rows.addAll(AppDatabase.getInstance(context).historyDao().findByUrl("https://a.example/"))));
        assertEquals(2, rows.size());
        assertEquals("#112233", rows.get(0).getColor());
        assertEquals("#112233", rows.get(1).getColor());

        boolean[] called = {false};
        run(new DeleteHistoryUrlThread("https://a.example/", context, () -> called[0] = true));
        // No looper idling is needed here, since the callback has already run when join returns.
        assertTrue(called[0]);
        List<BookmarkData> listed = load();
        // Both a.example visits are gone and b.example stays.
        assertEquals(1, listed.size());
        assertEquals("https://b.example/", listed.get(0).getUrl());
    }

    @Test
    public void pagesThatSaveTheirIconsTogetherKeepOneFileEach() throws Exception {
        run(new ClearHistoryThread(context));
        run(new InsertHistoryThread(visit("https://a.example/", "A", 1L), context));
        run(new InsertHistoryThread(visit("https://b.example/", "B", 2L), context));
        Thread a = new SaveIconThread("https://a.example/", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), context);
        Thread b = new SaveIconThread("https://b.example/", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), context);
        // Both threads are started before either is joined, so the two icon saves can overlap.
        a.start();
        b.start();
        a.join();
        b.join();

        List<BookmarkData> listed = new ArrayList<>();
        run(new LoadHistoryThread(context, list -> listed.addAll(list), true));
        shadowOf(Looper.getMainLooper()).idle();
        // The rows are newest first, so index 0 is b.example and index 1 is a.example; each must
        // have its own icon file.
        assertNotNull(listed.get(0).getIconPath());
        assertNotEquals(listed.get(0).getIconPath(), listed.get(1).getIconPath());
    }
}
