/*
 * Background thread that sets the color on every history row with the url; a null url matches no
 * rows, and a null color is stored as NULL.
 */
package app.history;

import android.content.Context;

import com.lanbetia.webexplorer.database.AppDatabase;

public class UpdateColorThread extends Thread {
    String url, color;
    Context context;

    public UpdateColorThread(String url, String color, Context context) {
        this.url = url;
        this.color = color;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        AppDatabase
                .getInstance(context)
                .historyDao()
                .updateColor(url, color);
    }
}
