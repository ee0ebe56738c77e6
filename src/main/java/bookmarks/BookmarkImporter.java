/*
 * Moves bookmarks kept as JSON text by WebStorage2 into the database. startImport runs the work on
 * a background thread, guarded by a static flag. The import parses every entry that has a url into
 * a root-level Bookmark carrying its domain's icon as PNG bytes, inserts each one, deletes that
 * stored icon, and only then clears the JSON text.
 */
package bookmarks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.utils.AppUtils;
import app.utils.UrlUtils;
import app.utils.WebStorage2;

import com.lanbetia.webexplorer.database.AppDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookmarkImporter {

    private static boolean importing = false;

    /*
     * Import bookmarks stored in .json format into the database
     */
    public static void importBookmarks(Context context) throws JSONException {
        importJsonBookmarks(context);
    }

    public static boolean isNothingToImport(Context context) {
        return WebStorage2.getBookmarks(context).isEmpty();
    }


    /**
     * Runs synchronously on the calling thread. All parsing happens before the first insert, so
     * malformed JSON throws JSONException with nothing stored.
     */
    private static void importJsonBookmarks(Context context) throws JSONException {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        String text = WebStorage2.getBookmarks(context);
        // Null or empty text means nothing is stored, and the method returns without touching the
        // database.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        JSONArray bookmarksArray = new JSONArray(text);
        for (int i = bookmarksArray.length() - 1; i >= 0; i--) { // walks the array from the end

            JSONObject bookmarkObject = bookmarksArray.getJSONObject(i);
            // Entries without a url are skipped, and a missing title becomes the empty string.
            if (bookmarkObject.has("url")) {
                String url = bookmarkObject.getString("url");
                String title;
                if (bookmarkObject.has("title")) {
                    title = bookmarkObject.getString("title");
                } else {
                    title = "";
                }
                Bitmap icon = WebStorage2.loadIconBitmap(UrlUtils.getDomain(url), context);
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(title);
                bookmark.setUrl(url);
                bookmark.setTimestamp(System.currentTimeMillis());
                // Parent 0 marks a root bookmark, one of the rows getRootBookmarks returns.
                bookmark.setParent(0);
                if(icon!=null) {
                    bookmark.setIcon(AppUtils.bitmapToPngBytes(icon));
                }

                bookmarks.add(bookmark);
            }
        }
        for (Bookmark b : bookmarks) {
            AppDatabase.getInstance(context).bookmarkDao().insert(b);
            // The icon file goes only once its bookmark is stored, so a failed import keeps it.
            WebStorage2.deleteIconByUrl(UrlUtils.getDomain(b.getUrl()), context);
        }
        // Reached only after every insert has succeeded; if one throws, the stored text stays for
        // a later import.
        WebStorage2.clearBookmarks(context);
    }

    public static void startImport(Context context) {
        if (importing) return;
        importing = true;
        // The application context is passed so that the thread does not keep an activity alive.
        new ImportThread(context.getApplicationContext()).start();
    }

    static class ImportThread extends Thread {
        Context context;

        public ImportThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                importBookmarks(context);
                importing = false;
            } catch (JSONException ignored) {
            }
        }
    }
}
