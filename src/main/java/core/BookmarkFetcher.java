package core;

import android.content.Context;

import app.history.ClearHistoryThread;
import app.history.DeleteHistoryUrlThread;
import app.history.LoadHistoryThread;
import callback.ResultCallback;

/**
 * The browsing history as the start-page and speed-dial screens use it. The work runs on the
 * history threads, since the database is not used on the main thread.
 */
public class BookmarkFetcher {

    private final Context context;

    public BookmarkFetcher(Context context) {
        this.context = context;
    }

    /**
     * Hands every history entry to the callback on the main thread.
     */
    public void load(ResultCallback callback) {
        new LoadHistoryThread(context, callback, false).start();
    }

    /**
     * The callback is null, so the caller learns nothing when the delete ends or fails.
     */
    public void remove(String url) {
        new DeleteHistoryUrlThread(url, context, null).start();
    }

    /**
     * Uses the Context passed in, not the one this instance holds.
     */
    public void clearHistory(Context context) {
        new ClearHistoryThread(context).start();
    }
}
