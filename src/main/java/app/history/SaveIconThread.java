package app.history;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanbetia.webexplorer.database.AppDatabase;

import app.utils.WebStorage2;

import java.util.UUID;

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
        // A random name, so icons saved at the same moment for different pages get one file each.
        String fileName = UUID.randomUUID() + ".png";
        // The row is updated before the file is written, so the stored name can point to a file
        // that does not exist yet or was never written.
        AppDatabase
                .getInstance(context)
                .historyDao()
                .updateIconFilename(url, fileName);

        WebStorage2.saveIcon(context, fileName, bitmap);
    }
}
