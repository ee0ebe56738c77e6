/*
 * Shows saved bookmarks in a RecyclerView, with folder navigation, search filtering, folder
 * creation and a clear-all action. The root list comes from BookmarkViewModel's LiveData, which
 * onCreate observes and showBookmarks renders: the BookmarkEditor adapter is built on the first
 * result and updated afterwards. Subfolders are loaded on FolderLoader threads, whose results
 * reach the adapter through BookmarkResultPoster and ResultApplier on the main thread. folderStack
 * holds the path of open folders with root id 0 at the bottom, and back presses pop it one level
 * at a time.
 */
package com.lanbetia.webexplorer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import adapter.BookmarkEditor;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.binding.ActivityBookmarkBinding;
import app.dialogs.NewBookmarkDialogFragment;
import app.utils.WebStorage2;
import viewmodel.BookmarkViewModel;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends BaseActivity {
    BookmarkEditor adapter;
    ActivityBookmarkBinding binding;
    /**
     * Stack of the folder ids opened on this screen; onCreate pushes the root id 0.
     */
    public final ArrayList<Integer> folderStack = new ArrayList<>();
    BookmarkViewModel viewModel;


    private static final String[] urlSchemes = {
            "http:",
            "https:",
            "about:",
            "data:",
            "javascript:",
            "file:",
            "content:"
    };

    /**
     * Asks for confirmation before clearing. Only the positive button runs onClearConfirmed; the
     * negative one just dismisses the dialog.
     */
    private void showClearDialog() {
        new MaterialAlertDialogBuilder(this).setMessage(getString(R.string.import_bookmarks_dialog_remove))
                .setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onClearConfirmed(dialogInterface, i);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                onClearCancelled(dialogInterface, i);
            }
        }).show();
    }

    /**
     * Starts the database delete on a background thread, clears the WebStorage2 bookmarks and
     * finishes the screen, without waiting for the thread to complete.
     */
    private void onClearConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        (new BookmarksClearer(this)).start();
        WebStorage2.clearBookmarks(this);
        finish();
    }

    private static void onClearCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onFolderCreated() {
        loadBookmarks();
    }

    /**
     * Picks the empty view or the list from this result, then copies the result into a new
     * ArrayList before passing it on. Layout manager and animator are set only when the adapter is
     * first created; later results just replace the adapter's items.
     */
    private void showBookmarks(List list) {
        if (list.isEmpty())
            showEmptyState();
        else
            showList();
        if (adapter == null) {
            adapter = new BookmarkEditor(this, new ArrayList(list));
            binding.bookmarkList.setAdapter(adapter);
            binding.bookmarkList.setLayoutManager(new LinearLayoutManager(this));
            binding.bookmarkList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            adapter.notifyDataSetChanged();
        } else {
            adapter.updateBookmarks(new ArrayList(list));
        }
    }

    void showNewFolderDialog() {
        NewBookmarkDialogFragment dialogFragment = new NewBookmarkDialogFragment();
        dialogFragment.setOnSavedCallback(() -> onFolderCreated());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any dialog still attached under the same tag is removed in the same transaction, so only
        // one new-folder dialog is shown at a time.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("newbookmarkfolderdialog");
        if (dialog != null) {
            fragmentTransaction.remove(dialog);
        }
        dialogFragment.show(fragmentTransaction, "newbookmarkfolderdialog");
    }

    public void showEmptyState() {
        binding.bookmarkList.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        binding.emptyView.setVisibility(View.GONE);
        binding.bookmarkList.setVisibility(View.VISIBLE);
    }

    public void loadBookmarks() {
        // The root is shown again, so the stack goes back to the root alone.
        folderStack.clear();
        folderStack.add(0);
        viewModel.getBookmarks();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On an OK result for request 400, reloads whatever level is on top of folderStack. An
        // empty stack reloads the root through the view model; otherwise the top folder id is
        // loaded on a FolderLoader thread.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            if (folderStack.isEmpty())
                viewModel.getBookmarks();
            else
                new FolderLoader(this, folderStack.get(folderStack.size() - 1)).start();
        }
    }

    public void onBackPressed() {
        // With more than one level, drops the top and reloads the parent folder below it instead
        // of leaving the screen.
        if (folderStack.size() > 1) {
            // Example: a stack of [0, 5, 9] drops 9 and loads folder 5. With only [0] left, the
            // next back press leaves the activity.
            folderStack.remove(folderStack.size() - 1);
            (new FolderLoader(this, folderStack.get(folderStack.size() - 1))).start();
            return;
        } else {
            super.onBackPressed();
            return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = androidx.databinding.DataBindingUtil.setContentView(this, R.layout.activity_bookmark);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // The root id goes on the stack before anything loads, so the first back press sees a
        // single level and leaves the screen.
        folderStack.add(0);
        viewModel = new ViewModelProvider(this).get(BookmarkViewModel.class);
        // Each LiveData emission is delivered to showBookmarks only while this activity's
        // lifecycle is at least started.
        viewModel.getBookmarks().observe(this, fetchedBookmarks -> showBookmarks(fetchedBookmarks));

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmark, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Text changes and submitted queries both filter the list, once the first result
                // has made the adapter.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return true;
            }
        });
        searchView.setIconifiedByDefault(true);
        return true;
    }

    /**
     * Returns true for the three handled items and false for any other id. The history item opens
     * the clear-all dialog.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean flag;
        switch (menuItem.getItemId()) {
            default:
                flag = false;
                break;

            case android.R.id.home:
                finish();
                flag = true;
                break;

            case R.id.new_folder:
                showNewFolderDialog();
                flag = true;
                break;

            case R.id.history:
                showClearDialog();
                flag = true;
                break;
        }
        return flag;
    }

    /**
     * Static nested class, so the thread holds only the context passed to it. deleteAll runs on
     * this thread, off the main thread.
     */
    static class BookmarksClearer extends Thread {
        Context context;

        public BookmarksClearer(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            AppDatabase.getInstance(context).bookmarkDao().deleteAll();
        }
    }

    /**
     * Inner class, so ResultApplier can cast its activity back to the owning BookmarkActivity. It
     * reads the children of folderId from the database on this thread, then posts the list toward
     * the main looper.
     */
    class FolderLoader extends Thread {
        Activity activity;
        int folderId;

        public FolderLoader(Activity activity, int folderId) {
            this.activity = activity;
            this.folderId = folderId;
        }

        @Override
        public void run() {
            final List results = AppDatabase.getInstance(activity).bookmarkDao().getByParent(folderId);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new BookmarkResultPoster(this,results));
        }
    }
}
