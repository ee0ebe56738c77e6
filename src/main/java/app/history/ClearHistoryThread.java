/*
 * Background thread that deletes every history row through the shared AppDatabase's history DAO,
 * discarding the removed-row count.
 */
package app.history;

import android.content.Context;

import com.lanbetia.webexplorer.database.AppDatabase;

public class ClearHistoryThread extends Thread {
    Context context;

    public ClearHistoryThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        AppDatabase
                .getInstance(context)
                .historyDao()
                .deleteAll();
    }
}
