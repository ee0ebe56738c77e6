package com.lanbetia.webexplorer.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MoveBookmarkAdapter;
import bookmarks.Bookmark;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;

import java.util.ArrayList;

/**
 * Lists the folders, "new folder" first, and moves the bookmark {@link #bookmarkId} into the one
 * picked (MoveBookmarkAdapter), returning RESULT_OK to the bookmarks screen that started it for
 * request 400.
 */
public class MoveBookmarkActivity extends BaseActivity {

    /**
     * The id of the bookmark to move, set by the row that starts this screen.
     */
    public static int bookmarkId;

    private MoveBookmarkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_bookmark);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        adapter = new MoveBookmarkAdapter(new ArrayList<>(), this);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        reloadFolders();
    }

    /**
     * Reads the folders off the main thread; the bookmark being moved is not offered as its own
     * destination.
     */
    public void reloadFolders() {
        new Thread(() -> {
            ArrayList<Bookmark> folders = new ArrayList<>();
            // An unsaved bookmark with only a title stands for the new-folder row, which is always
            // first.
            Bookmark newFolder = new Bookmark();
            newFolder.setTitle(getString(R.string.new_folder));
            folders.add(newFolder);
            for (Bookmark folder : AppDatabase.getInstance(this).bookmarkDao().getWithoutUrl()) {
                // bookmarkId is static, so the value left by the last start applies if nothing set
                // it since.
                if (folder.getId() != bookmarkId) folders.add(folder);
            }
            // The list is handed to the adapter on the UI thread, the only thread where
            // RecyclerView adapters may change.
            runOnUiThread(() -> adapter.setFolders(folders));
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
