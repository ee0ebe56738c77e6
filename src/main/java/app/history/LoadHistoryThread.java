/*
 * Worker thread that reads every history row, newest first, and turns each into a BookmarkData
 * with url, title, timestamp, id and, when icons are requested, an absolute icon path. The
 * finished list is posted to the main looper, where the callback receives a fresh copy.
 */
package app.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbetia.webexplorer.database.AppDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import app.model.BookmarkData;

public class LoadHistoryThread extends Thread {

    private Context context;
    private ResultCallback callback;
    private boolean withIcons;

    public LoadHistoryThread(Context context,ResultCallback callback, boolean withIcons) {
        this.context = context;
        this.callback = callback;
        this.withIcons = withIcons;
    }


    private void deliver(final List<BookmarkData> items) {
        callback.onResult(new ArrayList<BookmarkData>(items));
    }

    @Override
    public void run() {
        super.run();
        final List<BookmarkData> items = new ArrayList<>();
        for (HistoryItem item : AppDatabase
                .getInstance(context).historyDao().getAll()) {

            String iconPath = null;

            if ( withIcons ) {
                final String iconFileName = item.getIconFilename();
                // A null or empty icon name keeps a null path; getDir creates the private
                // url_icons directory if needed, and the file's existence is not checked.
                if (!TextUtils.isEmpty(iconFileName)) {
                    File iconsDir = context.getDir("url_icons", Context.MODE_PRIVATE);
                    File iconFile = new File(iconsDir, iconFileName);
                    iconPath = iconFile.getAbsolutePath();
                }
            }


            final BookmarkData data = new BookmarkData(item.getUrl(), item.getTitle(), item.getTimestamp());
            data.setTitle(item.getTitle());
            data.setIconPath(iconPath);
            data.setId(item.getId());

            items.add(data);
        }

        // Posting to the main looper makes the callback run on the UI thread, only after the whole
        // list is built.
        new Handler(Looper.getMainLooper()).post(() -> deliver(items));
    }
}
