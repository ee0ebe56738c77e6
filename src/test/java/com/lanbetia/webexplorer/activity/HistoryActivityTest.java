/*
 * Robolectric tests for the history screen over four visits inserted through InsertHistoryThread:
 * three days ago, one day ago, one second ago and now. Database reads run on another thread
 * through off(), and waitUntil idles the main looper until worker results reach the screen. rows()
 * lays the list out tall enough to bind every item and turns it into "[header]" and title strings,
 * which the tests compare; row() finds a view inside the row with a given title. off and waitUntil
 * are public and static so HistoryPickersTest can use them, and each test closes its screens
 * through MainActivityTest.closeScreens.
 */
package com.lanbetia.webexplorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryItem;
import app.history.InsertHistoryThread;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.web2.MainActivity;
import com.lanbetia.webexplorer.web2.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private HistoryActivity activity;
    private RecyclerView list;

    /** Runs database work off the main thread, as Room requires. */
    public static <T> T off(Callable<T> work) throws Exception {
        // Each call makes its own single-thread executor; get() blocks until the work ends and
        // rethrows a failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Lets the screen's worker threads hand their results to the main thread until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round of idling and a 10 ms sleep, up to 1000
        // rounds, about ten seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked one last time so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private List<String> storedUrls() {
        List<String> urls = new ArrayList<>();
        try {
            // getAll's order counts: multiSelectCopiesAndRemoves expects the two visits left
            // newest first.
            off(() -> AppDatabase.getInstance(context).historyDao().getAll()).forEach(item -> urls.add(item.getUrl()));
        } catch (Exception e) {
            // The checked exception is wrapped so the method can be called inside waitUntil's
            // lambdas.
            throw new AssertionError(e);
        }
        return urls;
    }

    /** The rows on screen: a header's text in brackets, a visit's title. */
    private List<String> rows() {
        // An exact 480 by 4000 size lays out every row, so each adapter position has a view
        // holder. Positions left off screen would give null below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView header = row.findViewById(R.id.header);
            // Only header rows contain R.id.header, so a null header means a visit row, whose
            // title is read instead.
            rows.add(header != null ? "[" + header.getText() + "]" : ((TextView) row.findViewById(R.id.url_title)).getText().toString());
        }
        return rows;
    }

    private View row(String title, int id) {
        // A title not on screen gives -1, and the lookup then fails.
        int index = rows().indexOf(title);
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(id);
    }

    /** As the main screen does: startActivityForResult(HistoryActivity, 20). */
    private void open() throws InterruptedException {
        open(new Intent(context, HistoryActivity.class));
    }

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The list becomes visible once the visits have loaded.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    @Before
    public void visits() throws Exception {
        // Clearing first removes visits left by earlier tests, since the database instance lasts
        // from one test to the next.
        off(() -> { AppDatabase.getInstance(context).historyDao().deleteAll(); return null; });
        long now = System.currentTimeMillis();
        String[][] visits = {{"https://older.example/", "Older"}, {"https://yesterday.example/", "Yesterday page"},
                {"https://a.example/", "Alpha"}, {"https://b.example/", "Beta"}};
        // Alpha is one second older than Beta, so Beta comes first under Today.
        long[] times = {now - 3 * DAY, now - DAY, now - 1000, now};
        for (int i = 0; i < visits.length; i++) {
            HistoryItem item = new HistoryItem();
            item.setUrl(visits[i][0]);
            item.setTitle(visits[i][1]);
            item.setTimestamp(times[i]);
            Thread thread = new InsertHistoryThread(item, context);
            thread.start();
            // Joining makes each insert finish before the next one starts and before the screen
            // opens.
            thread.join();
        }
        open();
    }

    @Test
    public void listsVisitsNewestFirstUnderDateHeaders() {
        List<String> rows = rows();
        // Visits come newest first, each day under its own header.
        assertEquals(List.of("[Today]", "Beta", "Alpha", "[Yesterday]", "Yesterday page"), rows.subList(0, 5));
        // A visit older than yesterday gets a header of the form two digits, two digits, four
        // digits, joined by dashes; the row's text is the failure message.
        assertTrue(rows.get(5), rows.get(5).matches("\\[\\d\\d-\\d\\d-\\d{4}\\]"));
        assertEquals("Older", rows.get(6));
    }

    @Test
    public void tappingAVisitOpensItOnTheMainScreen() throws Exception {
        MainActivity main = HistoryPickersTest.startMainScreen(context);
        // The history menu item starts HistoryActivity for a result, and the intent is captured so
        // the real intent opens the screen.
        main.onMenuItemSelected(R.id.history);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        open(started);
        // Tapping a visit's URL finishes the screen with a result.
        row("Alpha", R.id.url).performClick();
        assertTrue(activity.isFinishing());
        // The result goes back to the main screen, which must load that URL in its current tab's
        // WebView.
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        waitUntil(() -> "https://a.example/".equals(shadowOf(main.getCurrentFragment().getWebView()).getLastLoadedUrl()));
    }

    @Test
    public void deletingFromAFilteredListRemovesThatVisitOnly() throws Exception {
        // The filter is run on the adapter directly, without the search view.
        activity.adapter.getFilter().filter("ALPHA");
        waitUntil(() -> rows().equals(List.of("Alpha")));
        row("Alpha", R.id.overflow).performClick();
        // The row disappears at once, while the database delete finishes later, so the stored
        // count is polled.
        assertEquals(List.of(), rows());
        waitUntil(() -> storedUrls().size() == 3);
        assertTrue(!storedUrls().contains("https://a.example/"));
        activity.adapter.getFilter().filter("");
        // Clearing the filter gives six rows: Today, Beta, Yesterday, Yesterday page, the date
        // header and Older.
        waitUntil(() -> rows().size() == 6);
        assertEquals(List.of("[Today]", "Beta", "[Yesterday]", "Yesterday page"), rows().subList(0, 4));
    }

    @Test
    public void multiSelectCopiesAndRemoves() throws Exception {
        // A long click starts the selection with Beta, and copy puts that visit's URL on the
        // clipboard.
        row("Beta", R.id.url_title).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://b.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A plain click during selection adds Alpha, and the title counts two.
        row("Alpha", R.id.url_title).performClick();
        assertEquals("2 selected", activity.actionMode.getTitle().toString());
        activity.actionMode.getMenu().performIdentifierAction(R.id.remove, 0);
        // With both visits removed, the Today header stays, with no visits under it.
        assertEquals(List.of("[Today]", "[Yesterday]", "Yesterday page"), rows().subList(0, 3));
        waitUntil(() -> storedUrls().equals(List.of("https://yesterday.example/", "https://older.example/")));
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "example/" matches all four URLs, and the filtered list has no header rows, so four rows
        // show.
        search.setQuery("example/", false);
        waitUntil(() -> rows().size() == 4);
        search.setQuery("yesterday", false);
        waitUntil(() -> rows().equals(List.of("Yesterday page")));
    }

    @Test
    public void clearAllEmptiesTheTable() throws Exception {
        // In this screen's menu, the item with id history clears all visits once the dialog is
        // confirmed.
        shadowOf(activity).clickMenuItem(R.id.history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        waitUntil(() -> storedUrls().isEmpty());
        open();
        // Reopened on an empty table, the screen hides its progress bar and shows no rows.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(List.of(), rows());
    }
}
