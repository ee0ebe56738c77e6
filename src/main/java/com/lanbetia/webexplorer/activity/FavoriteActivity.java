/*
 * Lets the user add a start-page entry by tapping one of the loaded bookmarks or by typing an
 * address, and stores it along with its favicon. onCreate fills the list from BookmarkFetcher and
 * adds a text watcher that filters the adapter as the user types. Either path shows a blocking
 * spinner and fetches the favicon with FaviconFetcher. On success or on error it calls
 * saveFavorite, shows a toast and closes the screen. The entry is added to a JSON object kept in
 * SharedPreferences, keyed by a running count, while the icon goes to a file named after the url's
 * domain.
 */
package com.lanbetia.webexplorer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import adapter.FavoriteAdapter;

import app.utils.AppUtils;
import app.utils.FaviconFetcher;
import app.utils.UrlUtils;
import app.utils.WebStorage2;

import core.BookmarkFetcher;
import callback.ResultCallback;

import app.model.BookmarkData;
import app.model.FavoriteItem;

import com.lanbetia.webexplorer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity {

    /**
     * Shared by showProgressDialog and the fetch listeners; it is dismissed and cleared when a
     * fetch finishes and again in onDestroy.
     */
    private ProgressDialog progressDialog;
    private EditText urlInput;
    private ArrayList favorites;
    private FaviconFetcher faviconFetcher;
    /**
     * Holds this activity so the anonymous listeners can show toasts.
     */
    private Context context;
    private FavoriteAdapter adapter;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft input state with the SHOW_FORCED flag.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static void saveFavicon(Context context, String url, Bitmap favicon) {
        // Nothing is written when there is no icon or when no domain can be taken from the url.
        if (favicon == null) return;

        String domain = UrlUtils.getDomain(url);
        if (domain == null) return;

        FileOutputStream outStream = null;
        try {

            // There is one file per domain in the app's private files directory, so two entries on
            // the same domain share one icon file and the later write overwrites it.
            File file = new File(context.getFilesDir(), domain);
            file.createNewFile();
            outStream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 90.
            favicon.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();

        } catch (IOException ignore) {
        } finally {
            // Runs in finally, so the stream is closed even when writing fails.
            AppUtils.closeQuietly(outStream);
        }
    }


    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until the favicon fetch reports a result.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.favicon));
        progressDialog.show();
    }

    protected void saveFavorite(String url, String title, Bitmap favicon) {

        String savedItems = WebStorage2.getSavedItems(FavoriteActivity.this);
        int savedCount = WebStorage2.getSavedCount(this);

        JSONObject obj;
        try {
            // An empty stored string starts a new object, since the JSONObject constructor would
            // throw on it.
            if (savedItems.isEmpty()) obj = new JSONObject();
            else obj = new JSONObject(savedItems);
            JSONObject jo = new JSONObject();

            jo.put("url", url);

            if (title == null) jo.put("title", "");
            else jo.put("title", title);

            // The current count becomes the key: with a count of 3 the entry is stored under "3"
            // and the count is saved back as 4.
            obj.put(String.valueOf(savedCount), jo);

            if (favicon != null) saveFavicon(FavoriteActivity.this, url, favicon);

            savedCount++;

            SharedPreferences.Editor editor = getSharedPreferences("saved_url", Context.MODE_PRIVATE).edit();
            editor.putInt("saved_url_counts", savedCount);
            editor.putString("saved_url_items", obj.toString());
            // commit writes synchronously, so both values are stored before the activity finishes
            // right after this call.
            editor.commit();

        } catch (JSONException ex) {
            // On a JSON failure nothing is committed, so the stored count and items stay as they
            // were.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        this.context = this;

        this.favorites = new ArrayList<>();

        adapter = new FavoriteAdapter(this, favorites);

        // The callback turns each BookmarkData into a FavoriteItem, adds it to the same list the
        // adapter was built with, and then hands that list to the adapter again.
        new BookmarkFetcher(this).load(new ResultCallback() {
            @Override
            public void onResult(ArrayList list) {

                for (Object obj : list) {
                    favorites.add(new FavoriteItem(((BookmarkData) obj).getUrl(), ((BookmarkData) obj).getTitle()));
                }

                adapter.setFavorites(favorites);
            }
        });

        ListView listView = findViewById(R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The item is read through the AdapterView, so it comes from the adapter's item
                // for that position.
                final FavoriteItem item = (FavoriteItem) parent.getItemAtPosition(position);

                showProgressDialog();
                faviconFetcher = new FaviconFetcher(item.getUrl());
                faviconFetcher.setListener(new FaviconFetcher.FaviconListener() {
                    @Override
                    public void onIconLoaded(Bitmap bitmap) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Both a loaded icon and an error end in a saved entry; on error only the
                        // icon file is skipped.
                        saveFavorite(item.getUrl(), item.getTitle(), bitmap);
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onIconError(Throwable throwable, String err, int errorCode) {
                        progressDialog = AppUtils.dismissDialog(progressDialog);
                        saveFavorite(item.getUrl(), item.getTitle(), null);
                        Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                faviconFetcher.start();
            }
        });

        this.urlInput = findViewById(R.id.url);
        this.urlInput.setOnKeyListener(new EnterKeyListener());
        this.urlInput.addTextChangedListener(new UrlFilterWatcher());

    }

    @Override
    protected void onDestroy() {
        // Dismisses a spinner still showing if the activity is destroyed during a fetch; the
        // returned value replaces the field.
        progressDialog = AppUtils.dismissDialog(progressDialog);
        super.onDestroy();
    }

    class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down event of Enter is handled; every other key passes through to the
            // field.
            if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            hideKeyboard();
            String urlText = FavoriteActivity.this.urlInput.getText().toString().trim();

            // Typed text is turned into a full url; the trailing "%s" makes the search engine's
            // url a template for text that is not already a url.
            final String url = UrlUtils.toFullUrl(urlText, true, com.lanbetia.webexplorer.web2.MainActivity.Companion.getSearchTemplate() + "%s");

            showProgressDialog();
            faviconFetcher = new FaviconFetcher(url);
            faviconFetcher.setListener(new FaviconFetcher.FaviconListener() {
                @Override
                public void onIconLoaded(Bitmap bitmap) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // A typed address has no separate title, so the url is saved as the title too.
                    saveFavorite(url, url, bitmap);
                    Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onIconError(Throwable throwable, String err, int errorCode) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    saveFavorite(url, url, null);
                    Toast.makeText(context, getString(R.string.startpagein), Toast.LENGTH_LONG).show();
                    finish();

                }
            });
            faviconFetcher.start();

            // Returning true consumes the Enter key so the field does not also act on it.
            return true;

        }
    }

    class UrlFilterWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable text) {

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Each change in the typed text filters the bookmark list again.
            adapter.getFilter().filter(text);
        }
    }
}
