/*
 * Shows browsing history in a RecyclerView with search, contextual selection and a clear-all
 * option. The view model's history list is observed in onCreate and handed to the adapter, which
 * also filters rows for the search box. Taps and long taps toggle a selection that the adapter
 * keeps as ids. The action mode copies or opens a single selected entry, or removes all selected
 * ones. Opening an entry returns its url to the caller as the activity result and closes the
 * screen.
 */
package com.lanbetia.webexplorer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.HistoryAdapter;

import app.history.ClearHistoryThread;
import app.ui.binding.ActivityHistoryBinding;
import app.utils.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanbetia.webexplorer.R;

import viewmodel.HistoryViewModel;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.model.BookmarkData;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements HistoryAdapter.HistoryListener {

    HistoryViewModel viewModel;
    HistoryAdapter adapter;
    ActionMode actionMode;


    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.historyitem, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Copy and open act on one entry, so both are hidden once more than one id is
            // selected.
            if (adapter.getSelectedIds().size() > 1) {
                menu.findItem(R.id.copy).setVisible(false);
                menu.findItem(R.id.open).setVisible(false);
            } else {
                menu.findItem(R.id.copy).setVisible(true);
                menu.findItem(R.id.open).setVisible(true);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Ending the mode from any path clears both the field and the adapter's selection.
            HistoryActivity.this.actionMode = null;
            adapter.clearSelection();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int itemId = menuItem.getItemId();


            if (itemId == R.id.copy) {
                HistoryActivity.this.copyUrl();
                return true;
            } else if (itemId != R.id.open) {
                // Remove goes through removeSelected, which also ends the action mode.
                if (itemId == R.id.remove) {
                    removeSelected();
                }

                return false;
            } else {
                openSelected();
                return true;
            }
        }
    };

    private void handleItemSelection(int position) {
        // In test mode taps never start a selection.
        if (AppUtils.isTestMode()) return;

        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        updateSelection(position);
    }

    private void onEraseConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The history is cleared on a separate thread, and the screen closes without waiting for
        // it to finish.
        new ClearHistoryThread(this).start();
        Toast.makeText(this, getString(R.string.feedback_erase), Toast.LENGTH_SHORT).show();
        finish();
    }

    private static void dismissEraseDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showHistoryItems(ActivityHistoryBinding binding, List items) {
        // The binding is passed in because onCreate keeps it only as a local; the spinner is
        // hidden once the first list arrives.
        binding.progressBar.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(items);
    }

    private void updateSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            // The title becomes the count, a space and the selected string; invalidate runs
            // onPrepareActionMode again so copy and open follow the new count, and
            // notifyDataSetChanged redraws each row's selected state.
            actionMode.setTitle(count + " " + getString(R.string.selected));
            actionMode.invalidate();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSelectionClick(int position) {
        handleItemSelection(position);
    }

    @Override
    public void onItemLongClick(int position) {

        handleItemSelection(position);
    }

    public void showClearHistoryDialog() {

        try {
            new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.pref_privacy_clear_history)).
                    setMessage(getString(R.string.pref_privacy_clear_history_dlg)).
                    setPositiveButton(getString(R.string.action_ok), (d, w) ->
                            onEraseConfirmed(d, w)).
                    setNegativeButton(getString(R.string.cancel), (d, w) ->
                            dismissEraseDialog(d, w)).show();
        } catch (SQLiteDatabaseLockedException ex) {
            // A locked-database error while the dialog is built is shown as a generic error and
            // recorded with Crashlytics.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    public void copyUrl() {
        // Copy works on the first selected id; the adapter maps it to an entry, and nothing
        // happens if none is found.
        int id = adapter.getSelectedIds().get(0);
        BookmarkData item = adapter.getHistoryItem(id);
        if (item == null) return;

        AppUtils.copyToClipboard(this, item.getUrl());
    }

    public void removeSelected() {
        List<Integer> ids = adapter.getSelectedIds();
        // The adapter deletes the entries by id; ending the mode then clears the selection through
        // onDestroyActionMode.
        adapter.deleteItems(ids);
        actionMode.finish();
        actionMode = null;
    }

    public void openSelected() {
        int id = adapter.getSelectedIds().get(0);
        // Uses the same id lookup as copyUrl and does nothing when no entry matches.
        BookmarkData item = adapter.getHistoryItem(id);
        if (item == null) return;
        this.returnUrl(item.getUrl());
    }

    /**
     * Hands the url back to the activity that started this one for a result, along with the web2
     * screen's private-mode flag, then closes.
     */
    public void returnUrl(String url) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);
        resultIntent.putExtra("isIncognito", com.lanbetia.webexplorer.web2.MainActivity.isPrivateMode);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHistoryBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_history);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        adapter = new HistoryAdapter(this, new ArrayList<>());
        // The observer is registered before the adapter is attached; rows appear when the first
        // list arrives through showHistoryItems.
        viewModel.getHistory().observe(this, historyItems -> showHistoryItems(binding, historyItems));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);

        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs in the adapter on the rows it holds, without going back to the
                // view model.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

        });

        sv.setIconifiedByDefault(true);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.history) {
            showClearHistoryDialog();
            return true;
        }
        return false;
    }
}
