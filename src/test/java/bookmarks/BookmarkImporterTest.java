/*
 * Checks that BookmarkImporter moves bookmarks from the legacy WebStorage2 JSON store into the
 * Room bookmark table at the root, and that running the import again adds no duplicates. DAO calls
 * reuse the off helper from HistoryActivityTest to stay off the main thread.
 */
package bookmarks;

import static com.lanbetia.webexplorer.activity.HistoryActivityTest.off;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.utils.WebStorage2;

import com.lanbetia.webexplorer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkImporterTest {

    private static String rootTitles(BookmarkDao dao) throws Exception {
        List<String> titles = new ArrayList<>();
        // Title and url are paired and sorted, so the comparison does not depend on the order the
        // query returns rows in.
        for (Bookmark b : off(dao::getRootBookmarks)) titles.add(b.getTitle() + "=" + b.getUrl());
        Collections.sort(titles);
        return String.join(";", titles);
    }

    @Test
    public void legacyJsonBookmarksAreImportedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkDao dao = AppDatabase.getInstance(context).bookmarkDao();
        off(() -> { dao.deleteAll(); return null; });
        // The icon is null, so only the URL and title go into the legacy store.
        WebStorage2.addBookmark("https://example.com/a", "A", null, context);
        WebStorage2.addBookmark("https://example.org/b", "B", null, context);

        BookmarkImporter.startImport(context);
        // startImport works in the background, so the test polls every 50 ms, for about five
        // seconds at most, until isNothingToImport reports the legacy store empty.
        for (int i = 0; i < 100 && !BookmarkImporter.isNothingToImport(context); i++) Thread.sleep(50);

        assertEquals("A=https://example.com/a;B=https://example.org/b", rootTitles(dao));
        // The JSON store was emptied, so a second import adds nothing.
        off(() -> { BookmarkImporter.importBookmarks(context); return null; });
        assertEquals("A=https://example.com/a;B=https://example.org/b", rootTitles(dao));
    }
}
