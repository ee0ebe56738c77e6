/*
 * Robolectric tests for the two screens that take a URL from history: FavoriteActivity and
 * AddBookMarkActivity. Each runs over two visits inserted in setup. pickThenType opens a screen,
 * narrows its list by typing into the url field and picks the one visit left. It then opens the
 * screen again and submits a typed URL with Enter; each pass must end with the screen finishing.
 * The tests then read where the two entries landed, the main screen's start page grid or the
 * bookmarks list, through titles(). startMainScreen and titles are public and static so other
 * tests can reuse them.
 */
package com.lanbetia.webexplorer.activity;

import static com.lanbetia.webexplorer.activity.HistoryActivityTest.off;
import static com.lanbetia.webexplorer.activity.HistoryActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.history.HistoryItem;
import app.history.InsertHistoryThread;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.web2.BookmarksActivity;
import com.lanbetia.webexplorer.web2.MainActivity;
import com.lanbetia.webexplorer.web2.MainActivityTest;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryPickersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void visits() throws Exception {
        // A process has one Application, but the tests make one each: the shared view-model factory gets this test's.
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // A fresh factory is built here for this test's application.
        factory.set(null, new ViewModelProvider.AndroidViewModelFactory(RuntimeEnvironment.getApplication()));
        // Clearing every table keeps rows from earlier tests out of the lists whose exact contents
        // are checked below.
        off(() -> { AppDatabase.getInstance(context).clearAllTables(); return null; });
        for (String[] visit : new String[][]{{"http://localhost:1/news", "Daily News"}, {"http://localhost:1/mail", "Mail"}}) {
            HistoryItem item = new HistoryItem();
            item.setUrl(visit[0]);
            item.setTitle(visit[1]);
            item.setTimestamp(System.currentTimeMillis());
            Thread thread = new InsertHistoryThread(item, context);
            thread.start();
            // Joining makes both visits exist before a screen opens.
            thread.join();
        }
    }

    /** Picks the visit the typed filter leaves, then on a second visit of the screen types a URL and presses Enter. */
    private void pickThenType(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Both visits are listed before any filtering.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.url)).setText("NEWS");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The clicked view is the adapter's own view for item 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(activity::isFinishing);

        Activity again = Robolectric.buildActivity(screen).setup().get();
        EditText url = again.findViewById(R.id.url);
        url.setText("http://localhost:1/typed");
        // Enter in the url field submits the typed URL without a list pick.
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(again::isFinishing);
    }

    /** The text of view id in each row of the list, laid out to show them all. */
    public static List<String> titles(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The same exact 480 by 4000 size lays out every item so each position has a view holder.
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        // Returns an empty list while the adapter is still null, so waitUntil can poll before the
        // data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return titles;
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    /** The main screen as the launcher starts it, on its default homepage: the start page grid. */
    public static MainActivity startMainScreen(Context context) throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        MainActivity main = MainActivityTest.startScreen(launcher).get();
        // The start page grid exists only once the default homepage has loaded.
        waitUntil(() -> main.findViewById(R.id.start_page) != null);
        return main;
    }

    @Test
    public void speedDialFromHistoryLandsOnTheStartPageGrid() throws Exception {
        pickThenType(FavoriteActivity.class);
        RecyclerView grid = startMainScreen(context).findViewById(R.id.start_page);
        // On the grid the picked visit comes first and the typed URL second.
        waitUntil(() -> titles(grid, R.id.title_text).equals(List.of("Daily News", "http://localhost:1/typed")));
    }

    @Test
    public void startPageBookmarkFromHistoryLandsInTheBookmarks() throws Exception {
        pickThenType(AddBookMarkActivity.class);
        Activity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        waitUntil(() -> titles(list, R.id.title).size() == 2);
        // In the bookmarks list the typed URL comes first, then the picked visit.
        assertEquals(List.of("http://localhost:1/typed", "Daily News"), titles(list, R.id.title));
    }
}
