/*
 * Background thread that deletes every history row with the given url, then notifies the optional
 * callback.
 */
package app.history;

import android.content.Context;

import com.lanbetia.webexplorer.database.AppDatabase;

public class DeleteHistoryUrlThread extends Thread {
    String url;
    Context context;

    Callback callback;

    public DeleteHistoryUrlThread(String url, Context context, Callback callback) {
        this.url = url;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        AppDatabase
                .getInstance(context)
                .historyDao()
                .deleteByUrl(url);

        // Runs on this worker thread, not the main thread, after the delete returns; a null
        // callback is skipped.
        if (callback != null)
            callback.onComplete();
    }
}
