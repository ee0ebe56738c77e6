/*
 * Background thread inserting one history item via the DAO; a constraint conflict throws on this
 * thread and the insert is rolled back.
 */
package app.history;

import android.content.Context;

import com.lanbetia.webexplorer.database.AppDatabase;

public class InsertHistoryThread extends Thread {
    HistoryItem item;
    Context context;

    public InsertHistoryThread(HistoryItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        AppDatabase
                .getInstance(context)
                .historyDao()
                .insert(item);
    }
}
