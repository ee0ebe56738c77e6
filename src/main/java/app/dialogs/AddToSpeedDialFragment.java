/*
 * Shows a two-option menu for a link in a browser tab. The first option passes the link's url to a
 * history-deletion thread or to BookmarkFetcher.remove, then drops it from the saved-url JSON; the
 * second opens the link in a new tab next to the current one. The caller builds the fragment with
 * newInstance, then must call setHitTestResult and setTab before an option is clicked. For a plain
 * anchor the url is the hit result's extra. For other types the url comes back later from the
 * tab's WebView through requestFocusNodeHref, and one of the two static handlers finishes the work
 * when that message arrives.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import core.TabHost;
import app.history.Callback;
import app.history.DeleteHistoryUrlThread;
import browser.BrowserTab;
import app.utils.WebStorage2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.java.TabList;
import com.lanbetia.webexplorer.web2.MainActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppSessionManager;
import core.BookmarkFetcher;

public class AddToSpeedDialFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Label texts from the arguments: firstLabel sits on the row that triggers removal,
     * secondLabel on the row that opens a new tab.
     */
    private String firstLabel;
    private String secondLabel;
    /**
     * Must be set through setHitTestResult before a click, because both actions read its type
     * without a null check.
     */
    private WebView.HitTestResult hitTestResult;
    /**
     * Raw weak reference, so the dialog does not keep the tab alive. It starts with a null
     * referent, and every use checks get() for null before casting to BrowserTab.
     */
    private WeakReference tabRef = new WeakReference(null);

    /**
     * Only the labels go into the arguments bundle and survive the fragment being recreated; the
     * hit result and tab are plain fields set afterwards and are not restored that way.
     */
    public static AddToSpeedDialFragment newInstance(String firstItem, String secondItem) {
        AddToSpeedDialFragment fragment = new AddToSpeedDialFragment();
        Bundle args = new Bundle();
        args.putString("option_1", firstItem);
        // The keys "option_1" and "option_3" must match the ones read back in onCreate.
        args.putString("option_3", secondItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the first saved entry whose url equals the given one, ignoring case, and keeps every
     * other entry under its old key. Only keys "0" to count-1 are checked. With count 3, keys "0"
     * and "2", and a match at "2": i=0 does not match, i=1 has no key, i=2 matches and is removed,
     * leaving only "0". A null context is reported to Crashlytics and ignored.
     */
    protected static void deleteSavedUrl(Context context, String url) {
        if (context == null) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("context is null"));
            return;
        }
        String savedItems = WebStorage2.getSavedItems(context);
        int size = WebStorage2.getSavedCount(context);
        try {
            // An empty stored string skips both parsing and writing.
            if (!savedItems.isEmpty()) {
                JSONObject jsonObject = new JSONObject(savedItems);
                // saved items are keyed by their index
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    if (jsonObject.has(String.valueOf(i)) && jsonObject.getJSONObject(String.valueOf(i)).getString("url").equalsIgnoreCase(url)) {
                        jsonObject.remove(String.valueOf(i));
                        break;
                    }
                    i++;
                }
                // The JSON is written back whether or not an entry matched. On a JSONException
                // nothing is written and the error is only printed.
                SharedPreferences preferences = context.getSharedPreferences("saved_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("saved_url_items", jsonObject.toString());
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For an anchor the tab is added at once from getExtra; other hit types need the WebView to
     * report the focused link first.
     */
    public void openInNewTab() {
        if (this.hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            TabList.addTabNextToCurrent(hitTestResult.getExtra(), (TabHost)getActivity(), getContext(), MainActivity.isPrivateMode);
        } else {
            // the WebView fills the message with the focused link's url and src
            Message msg = new Message();
            // The handler captures the activity now, so the tab can still be added after the
            // dialog has been dismissed.
            msg.setTarget(new OpenInTabHandler(getActivity()));
            // Without a live tab the message is never sent and nothing opens.
            if (tabRef.get() != null) {
                BrowserTab tab = (BrowserTab)tabRef.get();
                tab.getWebView().requestFocusNodeHref(msg);
            }
        }
    }

    /**
     * Called only after the removal option, so the tab can end its current action.
     */
    public void finishTabAction() {
        if (tabRef.get() != null) {
            BrowserTab tab = (BrowserTab)tabRef.get();
            tab.finishAction();
        }
    }

    /**
     * Anchor links are removed at once. For other hit types the url is requested from the WebView,
     * and DownloadLinkHandler does the same removal when it arrives.
     */
    public void removeFromSpeedDial() {
        if (this.hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            final Activity activity = getActivity();
            if (AppSessionManager.getInstance().shouldClearInBackground(activity))
                new DeleteHistoryUrlThread(hitTestResult.getExtra(), activity, new Callback() {
                    @Override
                    public void onComplete() {
                        // Runs on the history thread, by when the dialog may have detached, so it
                        // uses the activity taken when the option was picked.
                        deleteSavedUrl(activity, hitTestResult.getExtra());
                    }
                }).start();
            else {
                // This branch runs on the calling thread and uses getActivity() while the dialog
                // is still attached, because onClick calls this before dismiss.
                new BookmarkFetcher(getActivity())
                    .remove(hitTestResult.getExtra());
                deleteSavedUrl(getActivity(), hitTestResult.getExtra());
            }
        } else {
            // the WebView fills the message with the focused link's url and src
            Message msg = new Message();
            msg.setTarget(new DownloadLinkHandler(this.getActivity()));
            if (tabRef.get() != null) {
                BrowserTab tab = (BrowserTab)tabRef.get();
                tab.getWebView().requestFocusNodeHref(msg);
            }
        }
    }

    /**
     * Replaces the reference rather than updating it. Passing null leaves no tab, so later actions
     * skip their WebView calls.
     */
    public void setTab(BrowserTab newTab) {
        this.tabRef = new WeakReference(newTab);
    }

    public void setHitTestResult(WebView.HitTestResult newResult) {
        this.hitTestResult = newResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the labels stay null and the rows show empty text.
        if (getArguments() != null) {
            this.firstLabel = getArguments().getString("option_1");
            this.secondLabel = getArguments().getString("option_3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature must run before the window's content is set, so it happens here
        // before the inflated view is returned.
        requireDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_add_to_speed_dial, container, false);
        TextView textView1 = view.findViewById(R.id.text);
        TextView textView2 = view.findViewById(R.id.text3);
        textView1.setText(this.firstLabel);
        textView2.setText(this.secondLabel);
        // Both rows share this fragment as listener, and onClick tells them apart by view id.
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Removal dismisses before finishing the tab action, while opening dismisses afterwards.
        // The WebView-driven paths still work after dismissal because their handlers hold the
        // activity, not the fragment.
        switch(v.getId()) {
            case R.id.text:
                removeFromSpeedDial();
                dismiss();
                finishTabAction();
                return;
            case R.id.text3:
                openInNewTab();
                dismiss();
                return;
            default:
                return;
        }
    }

    /**
     * Built on the thread handling the click, so handleMessage runs on that thread's looper. The
     * activity must be a TabHost, since it is cast on use.
     */
    static class OpenInTabHandler extends Handler {
        Activity activity;

        public OpenInTabHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String url = data.getString("url");
            String src = data.getString("src");
            // Only the url is used; a link that is no image has no src. Throws instead of reporting,
            // unlike DownloadLinkHandler, so a missing url crashes the app.
            if (url == null) {
                throw new IllegalStateException("WebView did not supply url for link");
            }
            TabList.addTabNextToCurrent(url, (TabHost)activity, activity, MainActivity.isPrivateMode);
        }
    }

    /**
     * Mirrors the anchor branch of removeFromSpeedDial for links whose url arrives by message. Here no
     * callback is passed, so the saved-url removal does not wait for the history thread.
     */
    static class DownloadLinkHandler extends Handler {
        Activity activity;

        public DownloadLinkHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String url = data.getString("url");
            String src = data.getString("src");
            // Unlike OpenInTabHandler, a missing url is reported to Crashlytics and the message is
            // dropped.
            if (url != null) {
                if (AppSessionManager.getInstance().shouldClearInBackground(activity)) {
                    new DeleteHistoryUrlThread(url, activity, null).start();
                } else {
                    new BookmarkFetcher(activity)
                            .remove(url);
                }
                // Runs in both branches right after the work above is started, on this handler's
                // thread.
                deleteSavedUrl(activity, url);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("WebView did not supply url or src for image link"));
            }
        }
    }
}
