package com.lanbetia.webexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanbetia.webexplorer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Starts the app as a user does, under Robolectric: the launcher activity from the manifest, or with
 * -Durl=... a VIEW link opened through the link hand-off (activity.MainActivity). Writes a PNG of the
 * screen (-Dpng=..., default target/start.png) and prints what the address bar and the tab count show.
 * Not part of the test suite (the name matches none of surefire's patterns); README: "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first launcher activity the manifest declares. get(0) throws if none resolves.
        String launcher = launchers.get(0).activityInfo.name;
        if (!url.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setClassName(RuntimeEnvironment.getApplication(), "com.lanbetia.webexplorer.activity.MainActivity");
            // The hand-off activity runs through setup. The intent it starts replaces the launcher
            // intent for the main activity, so the link arrives as the main screen would receive
            // it.
            Activity handOff = Robolectric.buildActivity(activityClass(view.getComponent().getClassName()), view).setup().get();
            intent = shadowOf(handOff).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(activityClass(launcher), intent).setup().get();
        // Tabs are stored by a background queue and read back through Room's LiveData.
        int tabs = 0;
        // Poll up to 100 × 50 ms (about 5 s) until at least one tab is stored. Idling the main
        // looper delivers the LiveData updates. The count is read on a worker thread because Room
        // refuses queries on the main thread.
        for (int i = 0; i < 100 && tabs == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            tabs = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(main).tabDao().getAllTabs().size()).get();
        }
        // One more idle, so UI updates posted after the last poll land before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        // Under the @Config qualifiers, 360x640 dp at xhdpi (2x) gives a 720x1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView addressBar = main.findViewById(R.id.urlText);
        System.out.println("Screen: " + png);
        System.out.println("Address bar: " + addressBar.getText());
        System.out.println("Tabs: " + tabs);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // Unchecked cast. A class that is not an Activity fails later, in buildActivity, not here.
        return (Class<? extends Activity>) Class.forName(name);
    }
}
