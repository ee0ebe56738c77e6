/*
 * Inserts one bookmark off the main thread and then reports it. run reads the activity through a
 * weak reference and does nothing once it is gone. After inserting, it re-reads the stored row by
 * its new id and posts a snackbar whose action opens the edit dialog, then posts onDone. Both go
 * to the main looper.
 */
package bookmarks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import adapter.BookmarkEditor;

import com.google.android.material.snackbar.Snackbar;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;

import java.lang.ref.WeakReference;

public class BookmarkSaver extends Thread {
    private Bookmark bookmark;
    /**
     * A weak reference, so a pending save does not keep a closed activity alive.
     */
    private WeakReference activityRef;
    private View anchorView;
    private Runnable onDone;

    public BookmarkSaver(Bookmark bookmark, Activity activity, Runnable onDone, View anchorView) {
        this.bookmark = bookmark;
        this.activityRef = new WeakReference(activity);
        this.anchorView = anchorView;
        this.onDone=onDone;
    }

    private void openEditor(Bookmark bookmark, View anchorView) {
        BookmarkEditor.Companion.showEditDialog(bookmark, (Activity) this.activityRef.get());
    }

    private void showSnackbar(Bookmark bookmark) {
        Snackbar.make(this.anchorView, R.string.bookmark_saved, Snackbar.LENGTH_LONG).setAction(R.string.edit_bookmark, (view) -> {
            this.openEditor(bookmark, view);
        }).show();
    }

    public void showSavedBookmark(long id) {
        // Re-reading by the returned id gives a Bookmark whose id matches the new row, because
        // insert leaves the passed object's id unchanged. This runs on the saver's thread.
        Bookmark bookmark = AppDatabase.getInstance((Context)this.activityRef.get()).bookmarkDao().getById(id);
        new Handler(Looper.getMainLooper()).post(() -> {
            this.showSnackbar(bookmark);
        });
    }

    public void run() {
        Activity activity = (Activity)this.activityRef.get();
        if (activity != null) {
            long id = AppDatabase.getInstance(activity).bookmarkDao().insert(this.bookmark);
            // The snackbar needs a view to attach to, so without an anchor only the insert and
            // onDone happen.
            if (this.anchorView != null) {
                this.showSavedBookmark(id);
            }
            if (onDone != null) {
                // Posted to the main thread, where the screens update their views from it.
                new Handler(Looper.getMainLooper()).post(onDone);
            }
        }
    }
}
