/*
 * Robolectric tests for the downloads screen. Setup records three empty files in public Downloads
 * through WebStorage2.addDownload and opens the screen. Each test acts on the screen through the
 * type chips, the search view, a row's title or menu, a selection's action mode or the toolbar
 * delete item. It then checks the rows through assertShown, which polls while idling the main
 * looper because the list settles off the main thread. Row menus are found in the newest window
 * the shadow window manager holds, and confirm() accepts dialogs. Tests check the screen, the
 * files on disk and the string WebStorage2.getDownloads returns.
 */
package com.lanbetia.webexplorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.utils.WebStorage2;

/**
 * The downloads screen as the main screen opens it, over three recorded downloads in public
 * Downloads: an image, an audio file and another file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * The Robolectric application, used for WebStorage2 calls and string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Setup creates the three files here, and tests check deletions here.
     */
    private final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private DownloadActivity activity;
    /**
     * row(i) reads the i-th attached child of this view, so a position means the order of the
     * children on screen.
     */
    private RecyclerView list;

    @Before
    public void recordDownloadsAndOpenTheScreen() throws Exception {
        // AndroidX keeps its view-model factory, with the application it was made for, from one
        // test to the next.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // Setting the static to null lets the next getInstance call build a factory for this
        // test's application.
        factory.setAccessible(true);
        factory.set(null, null);
        // The FileProvider's external-path root is the storage directory that holds Download/.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        // Granted before the screen is built, so the screen's storage permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir.mkdirs();
        for (String name : new String[]{"cat.png", "song.mp3", "notes.pdf"}) {
            // Each file is created empty; the open and delete tests rely only on its existence.
            new FileOutputStream(new File(dir, name)).close();
            WebStorage2.addDownload(name, "https://a.com/" + name, "", 1, dir + "/" + name, context);
        }
        // setup() takes the activity through create, start and resume, so its views and menu
        // exist.
        activity = Robolectric.buildActivity(DownloadActivity.class, new Intent(context, DownloadActivity.class)).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Every test starts from these three rows, shown in the order they were recorded.
        assertShown("cat.png,song.mp3,notes.pdf");
    }

    @Test
    public void theTypeChipsFilterTheList() throws Exception {
        // Each chip keeps only its type: images keeps cat.png, audio keeps song.mp3 and other
        // keeps notes.pdf.
        activity.findViewById(R.id.images).performClick();
        assertShown("cat.png");
        activity.findViewById(R.id.audio).performClick();
        assertShown("song.mp3");
        activity.findViewById(R.id.other).performClick();
        assertShown("notes.pdf");
        // No recorded file is a video, so this chip leaves nothing to show.
        activity.findViewById(R.id.videos).performClick();
        // assertShown can't wait for an empty list here, so the looper is idled once to deliver
        // the filter result.
        shadowOf(Looper.getMainLooper()).idle();
        // With no match, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownloads).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The all chip brings back all three rows.
        activity.findViewById(R.id.all).performClick();
        assertShown("cat.png,song.mp3,notes.pdf");
    }

    @Test
    public void searchFiltersByName() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing false filters on the text change without a submit; "SONG" still matches
        // song.mp3, so the match ignores case.
        search.setQuery("SONG", false);
        assertShown("song.mp3");
    }

    @Test
    public void aTappedFileOpensThroughTheFileProviderAndAMissingOneIsReported() throws Exception {
        // Row 0 is cat.png.
        row(0).findViewById(R.id.title).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed out as a content URI under the downloads path of the app's
        // FileProvider, not as a file path.
        assertEquals("content://com.lanbetia.webexplorer.fileprovider/downloads/cat.png", view.getData().toString());
        assertEquals("image/png", view.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Only the file is removed; its record stays, so notes.pdf is still row 2.
        new File(dir, "notes.pdf").delete();
        row(2).findViewById(R.id.title).performClick();
        assertEquals(context.getString(R.string.missing_file), ShadowToast.getTextOfLatestToast());
        // A missing file starts nothing; only the toast appears.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheUrl() throws Exception {
        // Row 1 is song.mp3.
        rowMenu(1, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://a.com/song.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletingOneRemovesItsRecordAndFile() throws Exception {
        rowMenu(1, R.string.delete);
        confirm();
        assertShown("cat.png,notes.pdf");
        assertFalse(new File(dir, "song.mp3").exists());
        // getDownloads returns the records as one string, so a plain contains checks that the name
        // is gone.
        assertFalse(WebStorage2.getDownloads(context).contains("song.mp3"));
    }

    @Test
    public void deletingTheSelectedOnesRemovesTheirRecordsAndFiles() throws Exception {
        // A long click starts the action mode with cat.png selected; idling lets the mode come up.
        row(0).findViewById(R.id.title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While selecting, a plain click adds notes.pdf, so two rows are selected.
        row(2).findViewById(R.id.title).performClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        // The confirm message counts the selected rows.
        assertEquals("Delete 2 selected?", confirm());
        assertShown("song.mp3");
        // The action mode ends once the selection is deleted.
        assertEquals(null, activity.actionMode);
        assertFalse(new File(dir, "cat.png").exists());
        assertFalse(new File(dir, "notes.pdf").exists());
        assertTrue(new File(dir, "song.mp3").exists());
        // The stored records form a JSON array, and only the song.mp3 entry is left in it.
        assertEquals("song.mp3", new org.json.JSONArray(WebStorage2.getDownloads(context)).getJSONObject(0).getString("filename"));
    }

    @Test
    public void aSelectionEndsWhenASearchOrAChipChangesTheList() throws Exception {
        // Starts a selection that the search below must end.
        row(0).findViewById(R.id.title).performLongClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("SONG", false);
        assertShown("song.mp3");
        assertEquals(null, activity.actionMode);
        assertEquals(0, activity.adapter.getSelectedCount());

        // After the search, row 0 is song.mp3; the chip click must end this new selection.
        row(0).findViewById(R.id.title).performLongClick();
        activity.findViewById(R.id.images).performClick();
        assertShown("cat.png");
        assertEquals(null, activity.actionMode);
        assertEquals(0, activity.adapter.getSelectedCount());
    }

    @Test
    public void clearAllAfterTheConfirmEmptiesTheList() throws Exception {
        // The toolbar's delete item clears every download, not one row.
        shadowOf(activity).clickMenuItem(R.id.delete);
        confirm();
        assertEquals("", WebStorage2.getDownloads(context));
        // All three files were removed from the directory.
        assertEquals(0, dir.list().length);
        assertEquals(context.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        // After clearing, the screen closes itself.
        assertTrue(activity.isFinishing());
    }

    /** Waits for the list (diffed and filtered off the main thread) to show these file names. */
    private void assertShown(String names) throws InterruptedException {
        String shown = null;
        // The loop polls up to 100 times with a 10 ms sleep, about a second, and stops early once
        // the text matches. For an empty list the first pass joins no titles to "" and matches at
        // once.
        for (int i = 0; i < 100 && !names.equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> titles = new ArrayList<>();
            for (int r = 0; r < list.getChildCount(); r++)
                titles.add(((TextView) row(r).findViewById(R.id.title)).getText().toString());
            // Two rows titled cat.png and song.mp3 give "cat.png,song.mp3".
            shown = String.join(",", titles);
        }
        // On a timeout, this reports the last text seen.
        assertEquals(names, shown);
    }

    private View row(int position) {
        // This returns null for a position past the attached children.
        return list.getChildAt(position);
    }

    /** Opens a row's menu and picks the item with this title. */
    private void rowMenu(int position, int title) {
        row(position).findViewById(R.id.more).performClick();
        // Idling lets the popup attach as its own window.
        shadowOf(Looper.getMainLooper()).idle();
        // The views the shadow window manager lists are root views in the order they were added,
        // so the last one is the popup just opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(context.getString(title)))
                items.performItemClick(null, i, i);
        // Idling runs the action the chosen item posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        // For a view that isn't a ViewGroup the loop condition fails at once, so the method
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        // The search is depth-first and returns the first ListView found, or null if the tree has
        // none.
        return null;
    }

    /** Presses OK on the confirm dialog and returns its message. */
    private String confirm() {
        // The cast requires the latest dialog to be an AndroidX AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, while the dialog is still showing.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the OK button posted.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
