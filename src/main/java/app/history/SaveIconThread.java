package app.history;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanbetia.webexplorer.database.AppDatabase;

import app.utils.WebStorage2;

public class SaveIconThread extends Thread {
    String url;
    Context context;
    Bitmap bitmap;

    public SaveIconThread(String url, Bitmap bitmap, Context context) {
        this.url = url;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        // The name comes from the current time in seconds, so icons saved within the same second
        // share one file name, for example 1700000000.png.
        long timestamp = System.currentTimeMillis() / 1000;
        String fileName = timestamp + ".png";
        // The row is updated before the file is written, so the stored name can point to a file
        // that does not exist yet or was never written.
        AppDatabase
                .getInstance(context)
                .historyDao()
                .updateIconFilename(url, fileName);

        WebStorage2.saveIcon(context, fileName, bitmap);
    }
}
