/*
 * Background thread that deletes one history row via the DAO; the row is matched by the item's id
 * alone, so its other fields may be stale.
 */
package app.history;

import android.content.Context;

import com.lanbetia.webexplorer.database.AppDatabase;

public class DeleteHistoryItemThread extends Thread {
    HistoryItem item;
    Context context;

    public DeleteHistoryItemThread(HistoryItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        AppDatabase
                .getInstance(context)
                .historyDao()
                .delete(item);
    }
}
