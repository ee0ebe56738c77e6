/*
 * Lets the user save a bookmark, either by tapping an entry in a list filled by BookmarkFetcher or
 * by typing an address and pressing Enter. The list starts empty and fills when the fetcher calls
 * back, and typed text filters the adapter through UrlTextWatcher. Both paths show a progress
 * dialog and start a FaviconFetcher for the chosen URL. In both its success and error callbacks,
 * the fetcher's listener dismisses the dialog, stores the bookmark through WebStorage2 (with a
 * null icon on error), shows toasts and finishes the activity. The progressDialog and
 * faviconFetcher fields are shared by both paths.
 */
package com.lanbetia.webexplorer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import adapter.BookmarkAdapter;
import core.BookmarkFetcher;
import app.model.BookmarkData;
import app.utils.AppUtils;
import app.utils.FaviconFetcher;
import app.utils.UrlUtils;
import app.utils.WebStorage2;

import com.lanbetia.webexplorer.R;

import java.util.ArrayList;

import org.json.JSONException;

public class AddBookMarkActivity extends BaseActivity {

    /**
     * Kept in a field so each show call can reuse it and onDestroy can dismiss whatever is still
     * open. The field is reassigned from the return value of every AppUtils show or dismiss call.
     */
    ProgressDialog progressDialog;
    EditText urlInput;
    Context context;
    BookmarkAdapter adapter;
    FaviconFetcher faviconFetcher;
    /**
     * Raw list of BookmarkSuggestion objects shared with the adapter. addBookmarks appends to it
     * and then passes the same list to the adapter again.
     */
    ArrayList bookmarks;

    /**
     * Callback target for BookmarkFetcher.load. Each BookmarkData is turned into a
     * BookmarkSuggestion that keeps only its URL and title, and the adapter is refreshed once,
     * after the whole batch.
     */
    private void addBookmarks(ArrayList arrayList) {
        for (BookmarkData bookmarkData : (ArrayList<BookmarkData>) arrayList)
            bookmarks.add(new BookmarkSuggestion(bookmarkData.getUrl(), bookmarkData.getTitle()));
        adapter.updateItems(bookmarks);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.addbookmark);
        context = this;
        bookmarks = new ArrayList();
        adapter = new BookmarkAdapter(this, bookmarks);
        // By this point bookmarks and adapter are already assigned, so addBookmarks finds both
        // fields set whenever the fetcher calls it.
        BookmarkFetcher fetcher = new BookmarkFetcher(this);
        fetcher.load(list -> addBookmarks(list));

        ListView listview = findViewById(R.id.list);
        listview.setTextFilterEnabled(true);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterview, View view, int position, long id) {
                // The clicked item is a BookmarkSuggestion. It is held in a final local because
                // both favicon callbacks read its URL and title later.
                final BookmarkSuggestion bookmarkSuggestion = (BookmarkSuggestion) adapterview.getItemAtPosition(position);

                progressDialog = AppUtils.showProgressDialog(progressDialog, context, getString(R.string.favicon));

                faviconFetcher = new FaviconFetcher(bookmarkSuggestion.getUrl());
                faviconFetcher.setListener(new FaviconFetcher.FaviconListener() {
                    @Override
                    public void onIconLoaded(Bitmap icon) {
                        progressDialog = AppUtils.dismissDialog(progressDialog);

                        try {
                            // The bookmark is stored with the fetched icon; a JSON error is shown
                            // before the activity finishes.
                            WebStorage2.addBookmark(bookmarkSuggestion.getUrl(), bookmarkSuggestion.getTitle(), icon, context);
                            Toast.makeText(context, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onIconError(Throwable t, String error, int code) {
                        progressDialog = AppUtils.dismissDialog(progressDialog);

                        try {
                            WebStorage2.addBookmark(bookmarkSuggestion.getUrl(), bookmarkSuggestion.getTitle(), null, context);
                            Toast.makeText(context, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                faviconFetcher.start();
            }
        });

        urlInput = findViewById(R.id.url);
        urlInput.setOnKeyListener(new UrlKeyListener());
        urlInput.addTextChangedListener(new UrlTextWatcher());
    }

    protected void onDestroy() {
        progressDialog = AppUtils.dismissDialog(progressDialog);
        super.onDestroy();
    }

    /**
     * Holder for one list row: the URL and title are set once in the constructor and have no
     * setters.
     */
    public final class BookmarkSuggestion {

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        private String title;
        private String url;


        public BookmarkSuggestion(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    class UrlKeyListener implements View.OnKeyListener {
        /**
         * Acts only on Enter key-down. Every other key or action returns false, so the EditText
         * handles it as usual; Enter returns true after starting the favicon fetch.
         */
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = true;
            if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER)
                handled = false;
            else {
                AppUtils.toggleKeyboard(context);
                // The trimmed input is turned into a full URL; the last template argument is the
                // search engine's URL with "%s" appended.
                final String url = UrlUtils.toFullUrl(urlInput.getText().toString().trim(), true, com.lanbetia.webexplorer.web2.MainActivity.Companion.getSearchTemplate() + "%s");

                progressDialog = AppUtils.showProgressDialog(progressDialog, context, getString(R.string.favicon));

                faviconFetcher = new FaviconFetcher(url);
                faviconFetcher.setListener(new FaviconFetcher.FaviconListener() {
                    @Override
                    public void onIconLoaded(Bitmap icon) {
                        progressDialog = AppUtils.dismissDialog(progressDialog);
                        try {
                            // A typed address has no separate title, so the full URL is stored as
                            // both the URL and the title.
                            WebStorage2.addBookmark(url, url, icon, context);
                            Toast.makeText(context, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onIconError(Throwable t, String error, int code) {
                        progressDialog = AppUtils.dismissDialog(progressDialog);
                        try {
                            WebStorage2.addBookmark(url, url, null, context);
                            Toast.makeText(context, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                faviconFetcher.start();

                return handled;
            }

            return handled;
        }
    }

    class UrlTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Each text change re-runs the adapter's filter with the whole current text, narrowing the
         * suggestion list.
         */
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            adapter.getFilter().filter(text);
        }
    }
}
