/*
 * Shows the saved pages in a list that can be searched. onCreate sets up the toolbar and an empty
 * OfflinePageAdapter, then a background thread reads every row from savedPageDao and posts it to
 * the main thread, where showPages hides the progress bar and fills the adapter. The empty-state
 * text is set once when the rows arrive and again on each removal from the adapter. The search box
 * filters the adapter on every keystroke and on submit, and permission answers are passed on to
 * PermissionHelper so that the listener that asked gets them.
 */
package com.lanbetia.webexplorer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OfflinePageAdapter;

import app.model.RecentEntry;
import app.ui.binding.ActivitySavedPagesBinding;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages saved offline (table SavedSites), newest first. A tapped page is returned to the main
 * screen as offline_url and main_url by OfflinePageAdapter.
 */
public class SavedPagesActivity extends BaseActivity {
    ActivitySavedPagesBinding binding;
    OfflinePageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_saved_pages);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // The adapter starts empty so the list can be attached before the database read returns;
        // showPages adds the rows later.
        adapter = new OfflinePageAdapter(this, new ArrayList<>());
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Deleting the last page shows the empty text, as loading no pages does.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Only removals are observed, so the text is hidden again only by showPages.
                binding.textView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        // The rows are read off the UI thread and handed to the list on it.
        new Thread(() -> {
            List<RecentEntry> pages = AppDatabase.getInstance(this).savedPageDao().getAll();
            new Handler(Looper.getMainLooper()).post(() -> showPages(pages));
        }).start();
    }

    private void showPages(List<RecentEntry> pages) {
        binding.progressBar.setVisibility(View.GONE);
        // Decided from the loaded list rather than the adapter count, so an empty table shows the
        // text right away.
        binding.textView.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.addPages(pages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_pages, menu);

        // The cast expects the search item of the saved_pages menu to declare a SearchView as its
        // action view.
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every change, so clearing the box passes an empty query to the filter;
                // returning true marks the change handled.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit filters the same way as typing, and returning true stops the SearchView's
                // default submit handling.
                adapter.getFilter().filter(query);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item is left unconsumed, so normal menu handling continues.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes that no PermissionHelper listener is waiting on are ignored there.
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }
}
