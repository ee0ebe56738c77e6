/*
 * Exercises BookmarkDao through the app's Room database. It inserts a folder and pages, queries by
 * parent, by missing url and at the root, moves a page into the folder, renames it, deletes it by
 * URL and clears the table. Every DAO call runs on a worker thread through off. Result lists are
 * compared as sorted, semicolon-joined titles.
 */
package bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbetia.webexplorer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDaoTest {

    private final BookmarkDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).bookmarkDao();

    /** The DAO refuses the main thread, as the app's callers do it runs on a worker. */
    private static <T> T off(Callable<T> work) throws Exception {
        // A new executor is made for each call and shut down in finally, so no worker thread
        // outlives the call even when the work throws. get rethrows such a failure wrapped in
        // ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    private static Bookmark bookmark(String url, String title, int parent) {
        Bookmark b = new Bookmark();
        b.setUrl(url);
        b.setTitle(title);
        b.setParent(parent);
        b.setTimestamp(System.currentTimeMillis());
        return b;
    }

    /** The titles, sorted: the queries give no order. */
    private static String titles(List<Bookmark> list) {
        List<String> titles = new ArrayList<>();
        for (Bookmark b : list) titles.add(b.getTitle());
        Collections.sort(titles);
        // For example, rows titled News and A give A;News.
        return String.join(";", titles);
    }

    @Test
    public void bookmarksAndFoldersAreSavedMovedRenamedAndDeleted() throws Exception {
        off(dao::deleteAll);
        // A folder is a row with an empty url.
        int folder = (int) (long) off(() -> dao.insert(bookmark("", "News", 0)));
        int page = (int) (long) off(() -> dao.insert(bookmark("https://a.example/", "A", 0)));
        off(() -> dao.insert(bookmark("https://c.example/", "C", folder)));

        assertEquals("A;News", titles(off(() -> dao.getByParent(0))));
        assertEquals("C", titles(off(() -> dao.getByParent(folder))));
        assertEquals("News", titles(off(dao::getWithoutUrl)));

        assertEquals(1, (int) off(() -> dao.updateParent(page, folder)));
        assertEquals("A;C", titles(off(() -> dao.getByParent(folder))));
        // After the move, A is no longer a root bookmark, which leaves only the News folder.
        assertEquals("News", titles(off(dao::getRootBookmarks)));

        assertEquals(1, (int) off(() -> dao.updateUrlAndTitle("https://b.example/", "B", page)));
        Bookmark renamed = off(() -> dao.getById(page));
        assertEquals("B", renamed.getTitle());
        assertEquals("https://b.example/", renamed.getUrl());
        // updateUrlAndTitle leaves the parent as it was, so the page is still in the folder.
        assertEquals(folder, (int) renamed.getParent());

        off(() -> { dao.deleteByUrl("https://b.example/"); return null; });
        assertNull(off(() -> dao.getById(page)));
        assertEquals("C", titles(off(() -> dao.getByParent(folder))));

        // The folder and C are the only rows left after the deletion by URL, so deleteAll reports
        // 2.
        assertEquals(2, (int) off(dao::deleteAll));
        assertTrue(off(() -> dao.getByParent(0)).isEmpty());
    }
}
