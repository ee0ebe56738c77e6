/*
 * Shows the download list in a RecyclerView, filtered by type chips and by a search box, and lets
 * the user select rows to delete or share them. onCreate builds the adapter and observes the list
 * the view model returns, and every later loadDownloads call (a chip click or a deletion)
 * refreshes the rows through that observer via showDownloads. Clicks and long clicks both go
 * through handleItemSelection, which starts a contextual action mode on the first pick. The mode's
 * callback adjusts its menu and clears the adapter's selection when the mode ends. A selection is
 * held as positions in the list shown now, so anything that changes the list ends the action mode
 * first.
 */
package com.lanbetia.webexplorer.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.DownloadActivityAdapter;

import app.ui.binding.DownloadsBinding;
import app.utils.AppUtils;
import app.utils.WebStorage2;

import viewmodel.DownloadViewModel;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import core.StoragePermissions;

import app.model.BookmarkItem;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DownloadActivity extends BaseActivity implements DownloadActivityAdapter.Callback, View.OnClickListener {
    /**
     * Static, so the chosen filter outlives this instance; onCreate resets it to ALL each time the
     * screen is created.
     */
    public static StoragePermissions.FileType fileType;
    public DownloadViewModel viewModel;
    DownloadActivityAdapter adapter;
    /**
     * Non-null only while a selection is active; updateSelection and onDestroyActionMode both set
     * it back to null.
     */
    ActionMode actionMode;
    DownloadsBinding binding;
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.download_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Sharing handles one file, so the share item is shown only when at most one row is
            // selected; the invalidate call in updateSelection runs this check again after each
            // toggle.
            if (adapter.getSelectedItems().size() > 1) {
                menu.findItem(R.id.share).setVisible(false);
            } else {
                menu.findItem(R.id.share).setVisible(true);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs whether the mode ends from code or from the user closing it, so the field and
            // the adapter's selection are reset on every path.
            DownloadActivity.this.actionMode = null;
            adapter.clearSelection();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            // Delete asks for confirmation first, share acts at once, and any other id is reported
            // as not handled.
            if (itemId == R.id.delete) {
                showDeleteConfirm();
                return true;
            } else if (itemId != R.id.share) {
                return false;
            } else {
                shareSelected();
                return true;
            }
        }
    };


    private void deleteSelectedFiles() {
        // Items are resolved from the selected positions before anything is deleted, so every
        // position still indexes the list as it was when it was selected.
        ArrayList<BookmarkItem> selectedItems = new ArrayList<>();
        List<BookmarkItem> currentItems = adapter.getCurrentItems();

        for (Integer position : adapter.getSelectedPositions()) {
            selectedItems.add(currentItems.get(position));
        }

        for (BookmarkItem item : selectedItems) {
            // The result of File.delete is not checked; the stored record is removed next whether
            // or not the file was there.
            new File(item.getPath()).delete();
            // A JSON failure for one item is swallowed, so the loop goes on with the remaining
            // items.
            try {
                WebStorage2.removeDownload(this, item.getId());
            } catch (JSONException ignore) {
            }
        }

        // Reloading replaces the adapter contents through the observer set up in onCreate, rather
        // than removing rows one by one; ending the action mode drops the old selection.
        actionMode.finish();
        viewModel.loadDownloads();
    }


    private void showDeleteConfirm() {
        // The message inserts the count into the delete_download_item format, for example 3
        // selected rows give "3 " followed by the selected string.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_download_item, adapter.getSelectedCount() + " " + getString(R.string.selected)))
                .setPositiveButton(getString(R.string.action_ok), (d, w) ->
                        onDeleteConfirmed(d, w))
                .setNegativeButton(getString(R.string.cancel), (d, w) ->
                        dismissDeleteDialog(d, w))
                .show();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void handleItemSelection(int position) {
        // In test mode taps never start a selection.
        if (AppUtils.isTestMode()) return;

        // The first tap opens the action mode; later taps reuse it and only toggle rows.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        updateSelection(position);
    }

    private static void dismissClearAllDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onClearAllConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Stored downloads are cleared with showToast set to true, then this screen shows its own
        // toast and closes instead of reloading the list.
        clearDownloads(true);
        Toast.makeText(this, getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedFiles();
    }

    private void showDownloads(List<BookmarkItem> downloads) {
        // When the result is empty the adapter is not updated; the list is hidden and only the
        // empty view shows.
        if (downloads.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
            adapter.updateItems(downloads);
        }
    }

    private void shareSelected() {
        List<Integer> positions = adapter.getSelectedPositions();
        // Only the first selected position is used, and its file path is shared as text; the share
        // item is hidden when more than one row is selected.
        AppUtils.shareText(this, adapter.getCurrentItems().get(positions.get(0)).getPath());
    }

    private void updateSelection(int position) {
        // Toggling the last selected row off leaves a count of zero, which ends the mode;
        // otherwise the title becomes the count, a space and the selected string (e.g. "2 " plus
        // that string), and invalidate runs onPrepareActionMode again.
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(count + " " + getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    @Override
    public void onItemClick(int position) {
        handleItemSelection(position);
    }

    @Override
    public void onItemLongClick(int position) {
        handleItemSelection(position);
    }

    /**
     * The positive button clears every stored download through onClearAllConfirmed; the negative
     * button only dismisses the dialog.
     */
    public void showClearAllDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.menu_view_download)).
                setMessage(getString(R.string.website_settings_clear_all));
        builder.setNegativeButton(getString(R.string.cancel), (d, w) ->
                dismissClearAllDialog(d, w)).setPositiveButton(getString(R.string.action_ok), (d, p) ->
                onClearAllConfirmed(d, p));
        builder.show();
    }


    void clearDownloads(boolean showToast) {
        WebStorage2.deleteDownloads(this, showToast);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chips set the static filter read by the view model, then reload; an unrecognised view id
     * reloads with the filter unchanged. A selection ends first, as its positions would index the
     * new list.
     */
    @Override
    public void onClick(View v) {
        if (actionMode != null) actionMode.finish();
        if (v.getId() == R.id.all) {
            fileType = StoragePermissions.FileType.ALL;
        } else if (v.getId() == R.id.images) {
            fileType = StoragePermissions.FileType.IMAGE;
        } else if (v.getId() == R.id.audio) {
            fileType = StoragePermissions.FileType.AUDIO;
        } else if (v.getId() == R.id.other) {
            fileType = StoragePermissions.FileType.OTHERS;
        } else if (v.getId() == R.id.videos) {
            fileType = StoragePermissions.FileType.VIDEO;
        }

        viewModel.loadDownloads();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_download);
        binding.toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // Resets the static filter so a new screen starts unfiltered even if an earlier instance
        // left another type selected.
        fileType = StoragePermissions.FileType.ALL;

        adapter = new DownloadActivityAdapter(new ArrayList<>(), this);

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        binding.allChip.setOnClickListener(this);
        binding.videosChip.setOnClickListener(this);
        binding.audioChip.setOnClickListener(this);
        binding.otherChip.setOnClickListener(this);
        binding.imagesChip.setOnClickListener(this);

        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        // loadDownloads both starts a load and returns the observable list; the observer is bound
        // to this activity's lifecycle.
        viewModel.loadDownloads().observe(this, bookmarkItems -> showDownloads(bookmarkItems));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download, menu);

        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The selection holds positions of the list shown now, so it ends before the list
                // changes.
                if (actionMode != null) actionMode.finish();
                // Filtering is done by the adapter on the rows it holds, without reloading from
                // the view model.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

        });

        // The search view starts collapsed to its icon.
        sv.setIconifiedByDefault(true);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up in the toolbar just closes the screen; the toolbar's delete clears all downloads,
        // unlike the action mode's delete, which removes only the selected rows.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.delete) {
            showClearAllDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results also go to PermissionHelper, which handles them by request code.
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    public void showEmptyState(boolean empty) {
        // The progress bar is hidden once the first result arrives, whether it is empty or not.
        binding.progressBar.setVisibility(View.GONE);
        if (empty) {
            binding.noDownloads.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.noDownloads.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
