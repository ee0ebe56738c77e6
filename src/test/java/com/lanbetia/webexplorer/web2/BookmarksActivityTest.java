/*
 * Tests the bookmarks screen against bookmark rows held in the app database. Before each test the
 * table is emptied and refilled through BookmarkSaver with a root Folder holding Sub, which holds
 * Inside, and the root bookmarks Alpha and Beta. Each test opens the screen, waits through
 * waitUntil for the list to show the expected rows, and acts through row taps, overflow menus,
 * dialogs, the search field or the folder picker. It then checks the visible titles or the rows
 * the DAO returns. DAO calls from the test go through off.
 */
package com.lanbetia.webexplorer.web2;

import static com.lanbetia.webexplorer.activity.HistoryActivityTest.off;
import static com.lanbetia.webexplorer.activity.HistoryActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import bookmarks.Bookmark;
import bookmarks.BookmarkDao;
import bookmarks.BookmarkSaver;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.HistoryPickersTest;
import com.lanbetia.webexplorer.activity.MoveBookmarkActivity;
import com.lanbetia.webexplorer.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /**
     * The application context, which shares the database singleton with the screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final BookmarkDao dao = AppDatabase.getInstance(context).bookmarkDao();
    private BookmarksActivity activity;
    private RecyclerView list;
    /**
     * Id of the root Folder; the move and remove-all tests read its children directly.
     */
    private int folderId;

    /** Saves as the main screen does (BookmarkSaver); returns the new row's id. */
    private int save(String title, String url, int parent) throws Exception {
        // Parent 0 puts the bookmark at the root; folders are saved with an empty URL.
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setParent(parent);
        BookmarkSaver saver = new BookmarkSaver(bookmark, Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        // The saver runs as its own thread; join waits for the insert before the id is looked up.
        saver.start();
        saver.join();
        // The id is found by title among the parent's children, so titles must be unique within a
        // parent; a missing title makes get() throw.
        return off(() -> dao.getByParent(parent)).stream().filter(b -> b.getTitle().equals(title)).findFirst().get().getId();
    }

    private List<String> rows() {
        // The titles shown in the list's bound rows, in display order.
        return HistoryPickersTest.titles(list, R.id.title);
    }

    private View row(String title) {
        // Works only for a title that is shown; an unknown one gives index -1 and no view holder.
        return list.findViewHolderForAdapterPosition(rows().indexOf(title)).itemView;
    }

    /** As the main screen does: startActivityForResult(BookmarksActivity, 30). */
    private void open(int rowCount) throws InterruptedException {
        open(rowCount, new Intent(context, BookmarksActivity.class));
    }

    private void open(int rowCount, Intent intent) throws InterruptedException {
        // Keeps the last built screen and its list in the fields; the other helpers act on these.
        activity = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so this waits until it shows the expected number of rows.
        waitUntil(() -> rows().size() == rowCount);
    }

    private void rowMenu(String title, int item) {
        row(title).findViewById(R.id.overflowMenu).performClick();
        // Picks the item from the popup the overflow button opened, then idles the looper so the
        // resulting dialog or started activity is in place.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillDialog(String tag, String title, String url) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A null URL leaves the URL field alone, as for folder dialogs; the title is always set
        // and OK is pressed.
        if (url != null) ((EditText) dialog.getDialog().findViewById(R.id.url)).setText(url);
        ((EditText) dialog.getDialog().findViewById(R.id.title)).setText(title);
        dialog.getDialog().findViewById(R.id.ok).performClick();
    }

    private void newFolder(String title) {
        shadowOf(activity).clickMenuItem(R.id.new_folder);
        shadowOf(Looper.getMainLooper()).idle();
        fillDialog("newbookmarkfolderdialog", title, null);
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    @Before
    public void bookmarks() throws Exception {
        off(() -> { dao.deleteAll(); return null; });
        // The ids returned tie the tree together: Sub goes under Folder, and Inside goes under
        // Sub.
        folderId = save("Folder", "", 0);
        save("Inside", "https://inside.example/", save("Sub", "", folderId));
        save("Alpha", "https://a.example/", 0);
        save("Beta", "https://b.example/", 0);
    }

    @Test
    public void rootListsFoldersAndBookmarks() throws Exception {
        open(3);
        // Folders and bookmarks share the root list in this order; the folder's URL column is
        // empty.
        assertEquals(List.of("Folder", "Alpha", "Beta"), rows());
        assertEquals(List.of("", "https://a.example/", "https://b.example/"), HistoryPickersTest.titles(list, R.id.url));
    }

    @Test
    public void foldersOpenInPlaceAndBackReturnsToRootThenCloses() throws Exception {
        open(3);
        // A second screen starts at the root again.
        open(3); // a second visit starts at the root again
        row("Folder").performClick();
        waitUntil(() -> rows().equals(List.of("Sub")));
        row("Sub").performClick();
        waitUntil(() -> rows().equals(List.of("Inside")));
        // Each back press goes up one folder; at the root it finishes the screen.
        activity.onBackPressed();
        waitUntil(() -> rows().equals(List.of("Sub")));
        activity.onBackPressed();
        waitUntil(() -> rows().size() == 3);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingABookmarkOpensItOnTheMainScreen() throws Exception {
        MainActivity main = HistoryPickersTest.startMainScreen(context);
        // The main screen's bookmarks menu item starts this screen for a result, and that same
        // intent is used to build it.
        main.onMenuItemSelected(R.id.viewbookmark);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        open(3, started);
        row("Beta").performClick();
        assertTrue(activity.isFinishing());
        // Handing the result to the main screen makes its current tab load Beta's URL.
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        waitUntil(() -> "https://b.example/".equals(shadowOf(main.getCurrentFragment().getWebView()).getLastLoadedUrl()));
    }

    @Test
    public void searchFilters() throws Exception {
        open(3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("B.EX", false);
        waitUntil(() -> rows().equals(List.of("Beta")));
    }

    @Test
    public void newFolderIsMadeInTheCurrentFolder() throws Exception {
        open(3);
        row("Folder").performClick();
        waitUntil(() -> rows().equals(List.of("Sub")));
        // Made while Folder is open, so the new folder's parent is Folder, listed after Sub.
        newFolder("New");
        waitUntil(() -> rows().size() == 3);
        List<String> children = new ArrayList<>();
        off(() -> dao.getByParent(folderId)).forEach(b -> children.add(b.getTitle()));
        assertEquals(List.of("Sub", "New"), children);
    }

    @Test
    public void editingABookmarkAndRenamingAFolderChangeTheRows() throws Exception {
        open(3);
        rowMenu("Alpha", R.id.edit);
        // The edit dialog takes both title and URL, and the row shows both afterwards.
        fillDialog("editbookmarkdialog", "Alpha 2", "https://a2.example/");
        waitUntil(() -> rows().contains("Alpha 2"));
        rowMenu("Folder", R.id.edit);
        fillDialog("editfolderdialog", "Renamed", null);
        // Renaming keeps the folder's place, and edits leave the order Renamed, Alpha 2, Beta.
        waitUntil(() -> rows().equals(List.of("Renamed", "Alpha 2", "Beta")));
        assertEquals("https://a2.example/", HistoryPickersTest.titles(list, R.id.url).get(1));
    }

    @Test
    public void movingABookmarkIntoAFolderTakesItOutOfTheRoot() throws Exception {
        open(3);
        // Move starts the folder picker for a result.
        rowMenu("Beta", R.id.move);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MoveBookmarkActivity move = Robolectric.buildActivity(MoveBookmarkActivity.class, started).setup().get();
        RecyclerView folders = move.findViewById(R.id.recyclerView);
        // The picker's first row is a New folder entry, followed by all folders, nested ones
        // included.
        waitUntil(() -> HistoryPickersTest.titles(folders, R.id.text).equals(List.of("New folder", "Folder", "Sub")));
        // Position 1 is Folder; choosing it finishes the picker with RESULT_OK.
        folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        waitUntil(move::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());

        // Passing RESULT_OK back makes the list reload, with Beta gone from the root and shown
        // inside Folder next to Sub.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> rows().equals(List.of("Folder", "Alpha")));
        row("Folder").performClick();
        waitUntil(() -> rows().equals(List.of("Sub", "Beta")));
    }

    @Test
    public void removeAllEmptiesTheTable() throws Exception {
        open(3);
        // The menu item with id history is the remove-all entry; it asks for confirmation first.
        shadowOf(activity).clickMenuItem(R.id.history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        waitUntil(() -> {
            try {
                // Both the root and Folder's children must be empty; a DAO failure is rethrown as
                // an AssertionError, because the condition cannot throw checked exceptions.
                return off(() -> dao.getRootBookmarks().isEmpty() && dao.getByParent(folderId).isEmpty());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void emptyMessageShowsUntilAFolderIsMade() throws Exception {
        // Removes the rows stored by bookmarks() so the screen opens with nothing to list.
        off(() -> { dao.deleteAll(); return null; });
        open(0);
        View message = activity.findViewById(R.id.message);
        // With no rows the message shows and the list is hidden.
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // The first folder hides the message, shows the list again, and appears as its only row.
        newFolder("First");
        waitUntil(() -> message.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("First"), rows());
    }
}
