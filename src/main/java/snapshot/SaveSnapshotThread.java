package snapshot;

import android.app.Activity;

import com.lanbetia.webexplorer.database.AppDatabase;

import app.model.RecentEntry;

/**
 * Records a page the main screen saved offline (its archive file name, title, url and time) in
 * table SavedSites, off the UI thread.
 */
public class SaveSnapshotThread extends Thread {
    RecentEntry page;
    Activity activity;

    public SaveSnapshotThread(RecentEntry page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // This runs on the started thread, because Room refuses main-thread writes. An id of 0
        // gets a new row; an id already present makes the insert throw and ends the thread.
        AppDatabase
                .getInstance(activity)
                .savedPageDao()
                .insert(page);
    }
}
