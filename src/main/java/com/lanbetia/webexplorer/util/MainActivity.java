/*
 * Drives the browser's main screen, acting as the TabHost that receives page, tab and progress
 * callbacks and mirroring the selected tab into the toolbar, progress bar, security icon and
 * tab-count badge. Tab data lives in the static TabList. Most callbacks change the UI only when
 * their tab index equals TabList.getCurrentIndex(), while per-tab state such as snapshots is
 * updated for any tab. Full-screen video, find-in-page, the full-screen URL text layout and the
 * options popup are overlay states that other handlers close first, and onBackPressed unwinds them
 * in a fixed order. Results from the tabs screen, link pickers and file chooser return through
 * onActivityResult by request code, and nested listeners handle copying, downloading and touch
 * blocking.
 */
package com.lanbetia.webexplorer.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.utils.AppUtils;
import app.utils.BadgeBitmap;
import app.utils.DownloadHelper;
import app.utils.ExternalLinkHandler;
import app.utils.ThemeManager;
import app.utils.UrlUtils;
import app.utils.WebStorage2;

import core.AppSessionManager;
import core.DataUri;
import core.DeferredActionListener;
import core.NetworkReceiver;
import core.StoragePermissions;
import core.TabHost;

import browser.BrowserTab;
import app.dialogs.AddToSpeedDialFragment;
import app.history.HistoryItem;
import app.history.InsertHistoryThread;
import app.history.SaveIconThread;
import app.history.UpdateColorThread;
import adblock.AllowList;
import menu.OptionsPopup;
import androidx.palette.graphics.Palette;

import com.lanbetia.webexplorer.web2.BrowserWebViewClient;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.BaseActivity;
import com.lanbetia.webexplorer.activity.TabsActivity;
import com.lanbetia.webexplorer.java.TabList;
import com.lanbetia.webexplorer.java.TabManager;
import com.lanbetia.webexplorer.notification.SessionNotificationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends BaseActivity implements TabHost, DeferredActionListener {

    // Request codes
    private final int newTabRequestCode = 20;
    /**
     * Each code selects a branch in onActivityResult; the tabs screen uses the literal 10 and the
     * file chooser the literal 1, so a new code must avoid 1, 10, 20, 30 and 40.
     */
    private final int openLinkRequestCode = 30;
    private final int downloadRequestCode = 40;
    // Consts
    private final String logTag = "MainActivity.class";
    /**
     * Assigned this activity in onCreate; onActivityResult casts it to TabHost and the static
     * fetchThemeColor uses it as a Context, so both depend on onCreate having run.
     */
    public static Context appContext;
    /**
     * Static, so every instance shares one value; it is read when opening blank, homepage and
     * linked tabs and when choosing the theme in applyPreferences.
     */
    public static boolean isPrivateMode;
    public static String lastUrl;
    /**
     * Unregistered in onPause; the override calls the base onReceive before passing the current
     * connectivity result to TabList.
     */
    private final NetworkReceiver networkReceiver = new NetworkReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            super.onReceive(context, intent);
            // Every incoming network change pauses all tabs while a connection is up and resumes
            // them when there is none.
            TabList.setAllPaused(isNetworkConnected());
        }
    };
    public ImageView tabIcon;
    SessionNotificationService sessionService;
    boolean isServiceBound;
    LinearLayout searchBarLayout, titleLayout, searchLayout, fullScreenTextLayout;
    Toolbar toolbar;
    TextView searchCountText, urlTextView;
    FrameLayout webContainer;
    AutoCompleteTextView urlEditText;
    CoordinatorLayout coordinatorLayout;
    ActionBar actionBar;
    ImageView securityIcon;
    TabHost tabListener;
    private FrameLayout fullScreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Held weakly so a dismissed popup can be collected; every reader null-checks get(), and
     * onPause clears it after dismissing the popup.
     */
    private WeakReference optionsMenuRef = new WeakReference(null);
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public LinearProgressIndicator progressBar;
    ImageView backButton, forwardButton, reloadButton;
    /**
     * Pending WebView file-chooser callback; it is answered in onActivityResult under request code
     * 1, or with null when a new chooser replaces it, and reset to null afterwards.
     */
    private ValueCallback filePathCallback;
    /**
     * Set in onShowFileChooser to a file: URI string for the camera output; used when the chooser
     * returns RESULT_OK with null data.
     */
    private String cameraPhotoPath;
    /**
     * isSearchOpen makes repeated closeSearch calls no-ops; pendingDeferredAction is set when
     * runDeferredAction arrives before the activity has started and is consumed in onResume.
     */
    boolean isSearchOpen, pendingDeferredAction;
    String themeColorCode;
    /**
     * Stores the service obtained from the LocalBinder and hands it this activity. isServiceBound
     * becomes true only in onServiceConnected, and onServiceDisconnected clears the flag but keeps
     * the sessionService reference.
     */
    private ServiceConnection sessionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SessionNotificationService.LocalBinder binder = (SessionNotificationService.LocalBinder) service;
            sessionService = binder.getService();
            isServiceBound = true;
            sessionService.setActivity(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };

    /**
     * Attaches a newly added tab's WebView and syncs the toolbar to it. Find-in-page and the
     * full-screen URL text are closed first so they don't carry over to the new page. A progress
     * below 100 shows the bar and hides the security icon, while a finished page takes its icon
     * from the tab's security state. A start page then overrides this with an empty URL, the
     * search hint and a hidden icon.
     */
    @Override
    public void onTabAdded(View tabView, BrowserTab tab) {
        tabView.setVisibility(View.VISIBLE);
        // closeSearch ignores its argument, so a throwaway View is enough here and in the other
        // callbacks that call it.
        closeSearch(new View(this));
        if (fullScreenTextLayout.getVisibility() == View.VISIBLE) {
            closeFullScreenText(TabList.getWebView(TabList.getCurrentIndex()));
        }
        final int progress = ((WebView) tabView).getProgress();
        progressBar.setProgress(progress);
        if (((WebView) tabView).getProgress() < 100) {
            securityIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            updateSecurityIcon(tab.getSecurityState(), tab.tabId);
            progressBar.setVisibility(View.GONE);
        }
        if (tab.isStartPage()) {
            urlTextView.setText("");
            urlTextView.setHint(getResources().getString(R.string.search_hint));
            securityIcon.setVisibility(View.GONE);
        } else {
            urlTextView.setText(UrlUtils.removeUserInfo(tab.getUrl()));
        }
        // A View can have only one parent and addView throws IllegalStateException if the WebView
        // is still attached elsewhere, so it is detached first; index -1 appends it after any
        // existing children.
        ViewGroup parent = (ViewGroup) tabView.getParent();
        if (parent != null) {
            parent.removeView(tabView);
        }
        webContainer.addView(tabView, -1, MainActivity.matchParentParams);
        tabView.requestFocus();
        // Only a start page gets refreshSnapshotNow here; other tabs keep their snapshot until a
        // page start, error or favicon replaces it.
        if (TabList.getCurrentTab() != null && TabList.getCurrentTab().isStartPage()) {
            TabList.getCurrentTab().refreshSnapshotNow();
        }
        scheduleNavigationUpdate();
    }

    /**
     * Toolbar and popup changes happen only for the selected tab, but the failing tab's snapshot
     * is cleared whichever tab it is; an index with no tab is skipped.
     */
    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl, int tabIndex) {
        if (TabList.getCurrentIndex() == tabIndex) {
            urlTextView.setText(failingUrl);
            progressBar.setVisibility(View.GONE);
            OptionsPopup popup = (OptionsPopup) optionsMenuRef.get();
            if (popup != null) {
                popup.setLoading(false);
            }
        }
        final TabManager tab = TabList.getTab(tabIndex);
        if (tab != null) {
            tab.setSnapshot(null);
        }
    }

    @Override
    public void onSearchCancelled() {
        closeSearch(new View(this));
        urlTextView.setText("");
        urlTextView.setHint(getResources().getString(R.string.search_hint));
        progressBar.setVisibility(View.GONE);
        securityIcon.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, int tabIndex, BrowserTab tab) {
        // Prefers the WebView's own URL over the url argument when it is non-empty, and blanks
        // homepage URLs so the start page shows an empty field.
        if (TabList.getCurrentIndex() == tabIndex) {
            scheduleNavigationUpdate();
            securityIcon.setVisibility(View.GONE);
            String displayUrl = url;
            if (view.getUrl() != null && !view.getUrl().isEmpty()) {
                displayUrl = view.getUrl();
            }
            if (UrlUtils.isHomepageUrl(displayUrl)) {
                displayUrl = "";
            }
            reloadButton.setAlpha(1f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(view.getProgress());
            urlTextView.setText(UrlUtils.removeUserInfo(displayUrl));
            final OptionsPopup popup = (OptionsPopup) optionsMenuRef.get();
            if (popup != null) {
                popup.setLoading(true);
            }
        }
        // The snapshot cleared here belongs to the selected tab, which can differ from tabIndex
        // when a background tab starts loading; with no selected tab the content-blocking step is
        // skipped as well.
        final TabManager currentTab = TabList.getCurrentTab();
        if (currentTab == null) {
            return;
        }
        currentTab.setSnapshot(null);
        // Content blocking
        updateContentBlocking(url, tabIndex);
    }

    @Override
    public void onTabSwitched(int tabCount) {
        closeSearch(new View(this));
        // Uses the same badge arguments as onNewTabOpened and onTabSelected, so the icon looks
        // identical whichever callback redraws it.
        tabIcon.setImageBitmap(
                BadgeBitmap.createBadge(tabCount, AppUtils.dpToPx(24f), AppUtils.dpToPx(24f),
                        ContextCompat.getColor(this, R.color.white), AppUtils.dpToPx(2.5f)));
    }

    @Override
    public void onNewTabOpened(int tabCount, BrowserTab newTab, final int newTabIndex) {
        // The badge is drawn from tabCount, not the new tab's index.
        TabList.getCurrentTab().refreshSnapshot();
        tabIcon.setImageBitmap(
                BadgeBitmap.createBadge(tabCount, AppUtils.dpToPx(24f), AppUtils.dpToPx(24f),
                        ContextCompat.getColor(this, R.color.white), AppUtils.dpToPx(2.5f)));
        // The snackbar action switches to the new tab through newTabIndex captured in the
        // listener, so it targets the index the tab had when it opened.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getString(R.string.new_tab_opened_snackbar),
                        Snackbar.LENGTH_LONG);
        snackbar.setAction(getString(R.string.open_new_tab_snackbar),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switchToTab(newTabIndex, view);
                    }
                });

        snackbar.show();

        // Private tabs start the session notification service, bind to it and bump TabList's
        // change count; onActivityResult later unbinds once that count is below 1.
        if (newTab.isPrivate()) {
            SessionNotificationService.startSession(this);
            bindSessionService();
            TabList.bumpChangeCount();
        }
    }

    @Override
    public void onTabSelected(int tabCount, BrowserTab tab) {

        // Unlike onTabAdded, this always shows the progress bar and clears the URL, leaving later
        // progress and security callbacks to set them for the selected page.
        progressBar.setVisibility(View.VISIBLE);
        urlTextView.setText("");
        urlTextView.setHint(getResources().getString(R.string.search_hint));

        tabIcon.setImageBitmap(
                BadgeBitmap.createBadge(tabCount, AppUtils.dpToPx(24f), AppUtils.dpToPx(24f),
                        ContextCompat.getColor(this, R.color.white), AppUtils.dpToPx(2.5f)));

        final View webView = tab.getWebView();
        // Persist into layout
        final ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webContainer.addView(webView, -1, MainActivity.matchParentParams);
        webView.requestFocus();
        scheduleNavigationUpdate();

        securityIcon.setVisibility(View.GONE);
        if (tab.isPrivate()) {
            SessionNotificationService.startSession(this);
            bindSessionService();
            TabList.bumpChangeCount();
        }
    }

    /**
     * RESUMED implies STARTED, so the condition reduces to "not yet STARTED"; in that case the
     * action is only flagged and onResume calls this method again, which then runs
     * TabList.closeJalreMex.
     */
    @Override
    public void runDeferredAction() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !getLifecycle()
                .getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            pendingDeferredAction = true;
        } else {
            TabList.closeJalreMex(this, this);
        }
    }

    /**
     * Sets the tab's desktop-mode flag from the URL's host: true when the host is null or absent
     * from AllowList, false when the allow list contains it. A URL that java.net.URL cannot parse
     * throws MalformedURLException and leaves the flag unchanged; an index with no tab returns
     * early.
     */
    public void updateContentBlocking(String url, int tabIndex) {
        final TabManager tab = TabList.getTab(tabIndex);
        if (tab == null) {
            return;
        }
        try {
            final URL host = new URL(url);
            String hostName = host.getHost();
            tab.setDesktopMode((hostName == null)
                    || !AllowList.INSTANCE.getAllowList(this).contains(hostName));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUrlLoaded(String title, WebView view, BrowserTab tab) {
        // The tab is looked up by the controller's tabId, so that id must be a valid TabList
        // index; the lookup result is used directly.
        TabManager activeTab = TabList.getTab(tab.tabId);
        activeTab.setTitle(title);
    }

    /**
     * Private tabs, empty URLs, homepage URLs and any URL starting with about: are never recorded;
     * regionMatches ignores case over six characters, so "ABOUT:blank" is skipped too. Every other
     * load becomes a HistoryItem with count 0 and the current time, inserted on a background
     * InsertHistoryThread.
     */
    @Override
    public void recordHistory(WebView view, String url, boolean isReload, BrowserTab controller) {
        if (controller.isPrivate()) {
            return;
        }

        /* Skip pure about: pages and the start page. */
        if (TextUtils.isEmpty(url) || url.regionMatches(true, 0, "about:", 0, 6) || UrlUtils
                .isHomepageUrl(url)) {
            return;
        }

        // A page without a title is stored with an empty string.
        String title = view.getTitle();
        if (title == null) {
            title = "";
        }

        final HistoryItem item = new HistoryItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setCount(0);
        item.setTimestamp(System.currentTimeMillis());

        new InsertHistoryThread(item, this).start();
    }

    /**
     * Stores the favicon as the tab's snapshot, saves it for the page URL on a SaveIconThread, and
     * extracts a Palette asynchronously whose dominant colour fetchThemeColor records for the same
     * URL.
     */
    @Override
    public void onFaviconReceived(WebView view, Bitmap icon, BrowserTab controller) {
        final int tabId = controller.tabId;
        TabList.getTab(tabId).setSnapshot(icon);
        new SaveIconThread(view.getUrl(), icon, this).start();

        Palette.from(icon).generate(palette -> fetchThemeColor(view, palette));
    }

    /**
     * Handled as the end of a load for the selected tab: the progress bar is hidden, the popup
     * stops showing loading, and the icon follows the new state.
     */
    @Override
    public void onSecurityStateChanged(WebView view, int tabIndex, BrowserWebViewClient.SecurityState securityLevel) {
        if (TabList.getCurrentIndex() == tabIndex) {
            scheduleNavigationUpdate();
            // ensure loading progress reflects the right state
            progressBar.setVisibility(View.GONE);
            String url = TabList.getTab(tabIndex).getController().getUrl();
            if (!AppUtils.isTestMode()) {
                // change the url only if it is not a test
                urlTextView.setText(UrlUtils.removeUserInfo(url));
            }
            OptionsPopup popup = (OptionsPopup) optionsMenuRef.get();
            if (popup != null) {
                popup.setLoading(false);
            }
            updateSecurityIcon(securityLevel, tabIndex);
        }
    }

    /**
     * The icon is visible only for SECURITY_STATE_SECURE when the tab's WebView holds a
     * certificate; mixed, bad-certificate, not-secure and every other state hide it.
     */
    private void updateSecurityIcon(BrowserWebViewClient.SecurityState securityLevel, int tabIndex) {
        if (securityLevel == BrowserWebViewClient.SecurityState.SECURITY_STATE_SECURE && hasCertificate(tabIndex)) {
            securityIcon.setVisibility(View.VISIBLE);
        } else if (securityLevel == BrowserWebViewClient.SecurityState.SECURITY_STATE_MIXED
                || securityLevel == BrowserWebViewClient.SecurityState.SECURITY_STATE_BAD_CERTIFICATE
                || securityLevel == BrowserWebViewClient.SecurityState.SECURITY_STATE_NOT_SECURE) {
            securityIcon.setVisibility(View.GONE);
        } else {
            securityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on the activity; passing the current requested orientation means entering full
     * screen leaves the orientation as it was.
     */
    @Override
    public synchronized void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        enterFullScreen(view, callback, getRequestedOrientation());
    }

    @Override
    public void onProgressChanged(int tabIndex, int progress) {
        // Progress from background tabs is ignored; onTabAdded reads the WebView's progress
        // directly when a tab comes to the front.
        if (TabList.getCurrentIndex() == tabIndex) {
            // Shows the bar again after it was hidden, for any value below 100.
            if (progressBar.getVisibility() == View.GONE && progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Only the index matters; selection is delegated to TabList with tabListener, which onCreate
     * sets to this activity.
     */
    private void switchToTab(int index, View view) {
        TabList.selectTab(index, tabListener);
    }

    /**
     * Pauses every tab and opens TabsActivity with request code 10, whose result onActivityResult
     * maps to closing, selecting or adding tabs; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * TabsActivity in the task forward instead of stacking a new one.
     */
    void openTabsScreen() {
        hideKeyboard();
        TabList.pauseAll();
        Intent intent = new Intent(appContext, TabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 10);
    }

    /**
     * Private mode returns a fixed colour string; otherwise the "color_code" entry of the "color"
     * preferences file is read, with a fixed default. applyTheme passes the result to
     * Color.parseColor, so it must be a #RRGGBB-style string.
     */
    public String getThemeColor(boolean isPrivate) {
        if(isPrivate) {
            return "#424242";
        }
        return getSharedPreferences("color", Context.MODE_PRIVATE).getString("color_code", "#6b8e23");
    }

    public void newTab(View view) {
        // Uses the static isPrivateMode, so a new blank tab inherits the current private setting.
        TabList.addBlankTab(tabListener, this, isPrivateMode);
    }

    /**
     * Silently does nothing without a current tab, a controller or forward history.
     */
    public void forwardPage() {
        final TabManager manager = TabList.getCurrentTab();
        if (manager == null) {
            return;
        }
        final BrowserTab controller = manager.getController();
        if (controller != null && controller.canGoForward()) {
            controller.goForward();
        }
    }

    /**
     * Delegates to TabList.closeAllTabs with this activity; onActivityResult calls it when the
     * tabs screen returns position -1.
     */
    public void openNewWindow() {
        TabList.closeAllTabs(this);
    }

    /**
     * Makes the current tab's WebView visible first, even when no custom view is showing, so a
     * WebView hidden by enterFullScreen is always restored. Then the black container is removed
     * from the decor view, customView and the container are cleared, and WebChromeClient is told
     * through the stored callback that the custom view is gone. customView doubles as the
     * isFullScreen flag, so clearing it is what ends full-screen mode for onPause and
     * onBackPressed.
     */
    @Override
    public void exitFullScreen() {
        // restore webview
        BrowserTab controller = TabList.getCurrentTab().getController();
        if (controller != null) {
            final WebView webView = controller.getWebView();
            webView.setVisibility(View.VISIBLE);
        }
        // Hide the full-screen container for the web-view and re-show the web-view itself
        if (customView == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
        rootView.removeView(fullScreenContainer);
        fullScreenContainer = null;
        customView = null;
        // And inform the caller that we hid the custom view now
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        toggleKeyboard();
        toggleKeyboard();
    }

    /**
     * Private mode with no pending theme and normal mode with one both apply ThemeManager's theme,
     * then recolour the bars with dark equal to isPrivateMode. Otherwise, if the stored colour
     * code differs from the one captured in onCreate, the session notification stops and the
     * activity is recreated so the new colour is applied from scratch.
     */
    public void applyPreferences() {
        if (isPrivateMode && !ThemeManager.isThemePending()) {
            ThemeManager.applyTheme(this);

            applyTheme(true);
        } else if (!isPrivateMode && ThemeManager.isThemePending()) {
            ThemeManager.applyTheme(this);

            applyTheme(false);
        } else {
            // Apply theme changes done by the user
            if (!themeColorCode.equals(WebStorage2.getColorCode(this))) {
                SessionNotificationService.stopSession(this);
                this.recreate();
            }
        }
    }

    public boolean isFullScreen() {
        return this.customView != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An action deferred while the activity was stopped runs now.
        if (pendingDeferredAction) {
            pendingDeferredAction = false;
            runDeferredAction();
        }
    }

    /**
     * Leaves full screen and dismisses the options popup so neither survives into the background.
     * unregisterReceiver throws IllegalArgumentException when the receiver isn't registered, and
     * that case is recorded to Crashlytics instead of crashing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFullScreen()) {
            exitFullScreen();
        }
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        // Close any dialog left open
        OptionsPopup popup = (OptionsPopup) optionsMenuRef.get();
        if (popup != null) {
            popup.dismiss();
            optionsMenuRef.clear();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it isn't running; the binding completes
     * asynchronously in onServiceConnected, which is the only place isServiceBound turns true.
     */
    void bindSessionService() {
        if (!isServiceBound) {
            Intent intent = new Intent(this, SessionNotificationService.class);
            bindService(intent, sessionConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The flag is cleared here because onServiceDisconnected is not delivered for a deliberate
     * unbind.
     */
    void unbindSessionService() {
        if (isServiceBound) {
            unbindService(sessionConnection);
            isServiceBound = false;
        }
    }

    /**
     * Returns when there is no current tab; navigation buttons refresh only while the UI isn't
     * locked, and the full-screen URL text is closed before the homepage opens.
     */
    public void goHome(View view) {

        if (TabList.getCurrentTab() == null) {
            return;
        }
        if (!AppSessionManager.getInstance().isUiLocked(this)) {
            scheduleNavigationUpdate();
        }
        if (fullScreenTextLayout.getVisibility() == View.VISIBLE) {
            closeFullScreenText(TabList.getWebView(TabList.getCurrentIndex()));
        }
        TabList.openHomepage(tabListener, appContext, isPrivateMode);
    }

    public void goBack(View view) {
        // Silently does nothing without a current tab, a controller or back history.
        final TabManager manager = TabList.getCurrentTab();
        if (manager == null) {
            return;
        }
        final BrowserTab controller = manager.getController();
        if (controller != null && controller.canGoBack()) {
            controller.goBack();
        }
    }

    public void goForward(View view) {
        forwardPage();
    }

    /**
     * Reaches the input method through the static appContext, so it needs onCreate to have run.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * A null active network gives false instead of throwing.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // network available?
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Tabs are persisted through TabList only when AppSessionManager allows it; nothing is written
     * into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (AppSessionManager.getInstance().shouldSaveTabs(this)) {
            TabList.saveTabs(this);
        }
    }

    /**
     * Match navigation is kept in TabList, so the buttons act on the selected tab's find session.
     */
    public void searchForward(View view) {
        TabList.findNext();
    }

    public void searchBackward(View view) {
        TabList.findPrevious();
    }

    /**
     * Layout transitions are removed while the find bar is swapped back for the title and search
     * layouts, then reinstalled, so this change is not animated but later ones are. The query, the
     * match count and TabList's highlighted matches are cleared too.
     */
    public void closeSearch(View view) {
        if (!isSearchOpen) {
            return;
        }
        searchBarLayout.setLayoutTransition(null);
        View findPage = toolbar.findViewById(R.id.find_page);
        EditText text = findViewById(R.id.text);
        text.removeTextChangedListener(null);
        text.setText("");
        searchCountText.setText("");
        findPage.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        TabList.clearSearchMatches();
        searchLayout.setVisibility(View.VISIBLE);
        searchBarLayout.setLayoutTransition(new LayoutTransition());
        isSearchOpen = false;
    }

    /**
     * The toolbar text comes from the edit field when it is non-empty, blanked for a homepage URL
     * and stripped of user info otherwise. An empty field falls back to the current tab's URL;
     * with no current tab the case is reported to Crashlytics and the toolbar text is set empty.
     */
    public void closeFullScreenText(View view) {
        fullScreenTextLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        String url = urlEditText.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isHomepageUrl(url)) {
                url = "";
            } else {
                url = UrlUtils.removeUserInfo(url);
            }
        } else {
            final TabManager tab = TabList.getCurrentTab();
            if (tab == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception(
                        "current tab is - this should normally not happen. " +
                                "closefullscreentext in mainactivity size: " + TabList.getTabs().size()
                ));
            } else {
                url = UrlUtils.removeUserInfo(tab.getUrl());
            }

        }
        urlTextView.setText(url);
        toggleKeyboard();

    }

    /**
     * Acts only while the input method is active, hiding the keyboard for the window that holds
     * the coordinator layout.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);
        }
    }

    public void onTabsButtonClick(View view) {
        openTabsScreen();
    }

    /**
     * Dispatches by request code: 10 is the tabs screen, 20 and 30 open a returned URL in a new
     * tab, 40 handles a URL from the download flow, and 1 answers a pending file chooser; any
     * other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // Get picked tab
                int position = data.getIntExtra("position", -1);
                boolean isPrivate = data.getBooleanExtra("isPrivate", false);
                // Position mapping: -2 or below returns before the unbind check, -1 (also the
                // default when the extra is absent) closes all tabs, 0 to 60 selects that tab, and
                // anything above 60 adds a blank tab with the returned private flag. For example 3
                // selects tab 3 and 61 opens a new blank tab.
                if (position <= -2) {
                    return;
                }
                if (position == -1) {
                    openNewWindow();
                } else {

                    if (position > 60) {
                        TabList.addBlankTab(tabListener, appContext, isPrivate);
                    } else {
                        TabList.selectTab(position, this);
                    }
                }
            }
            // Runs for any result code, cancel included, so leaving the tabs screen with a change
            // count below 1 releases the session service binding.
            if (TabList.getChangeCount() < 1) {
                unbindSessionService();
            }
        } else if (requestCode == newTabRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("url");
                boolean isIncognito = data.getBooleanExtra("isIncognito", false);
                if (url != null) {
                    // appContext is this activity, so the cast to TabHost succeeds once onCreate
                    // has run.
                    TabList.addTabWithUrl(url, (TabHost) appContext, appContext, isIncognito);
                }
            }
        } else if (requestCode == openLinkRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("url");
                boolean isIncognito = data.getBooleanExtra("isIncognito", false);
                if (url != null) {
                    TabList.addTabWithUrl(url, (TabHost) appContext, appContext, isIncognito);
                }
            }
        } else if (requestCode == downloadRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("url");
                boolean isIncognito = data.getBooleanExtra("isIncognito", false);
                // A URL with a loadable scheme always opens in a new tab; otherwise
                // ExternalLinkHandler gets a chance, and only when it returns false does the URL
                // fall back to a new tab. Short-circuiting means ExternalLinkHandler is never
                // called for loadable schemes.
                Uri uri = Uri.parse(url);
                WebView webView = TabList.getWebView(TabList.getCurrentIndex());
                if (url != null && (UrlUtils.isLoadableUrl(uri.getScheme()) ||
                        !ExternalLinkHandler.openUrl(webView.getContext(), webView, url, isPrivateMode))) {
                    TabList.addTabWithUrl(url, (TabHost) appContext, appContext, isIncognito);
                }
            }
        } else if (requestCode == 1 && this.filePathCallback != null) {
            // results stays null on cancel, or when neither data nor a camera path is available;
            // onReceiveValue(null) tells the WebView the choice was cancelled, and the callback is
            // then cleared.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each call creates a new popup and replaces the weak reference, so loading updates and
     * dismissal reach only the latest popup.
     */
    public void showOptionsMenu(View view) {
        OptionsPopup popup = new OptionsPopup(this);
        popup.show(view);
        optionsMenuRef = new WeakReference(popup);
    }

    /**
     * Precedence is find-in-page, then the full-screen URL text, then full-screen video, then page
     * history. Only a start page or no current tab falls through to the default handling. A tab
     * without a controller is restored with progress reset to 0, and a controller with no back
     * history does nothing.
     */
    @Override
    public void onBackPressed() {
        if (isSearchOpen) {
            //Close find in page
            closeSearch(TabList.getWebView(TabList.getCurrentIndex()));
        } else if (fullScreenTextLayout.getVisibility() == View.VISIBLE) {
            closeFullScreenText(TabList.getWebView(TabList.getCurrentIndex()));
        } else if (fullScreenContainer != null) {
            //Exit full screen
            exitFullScreen();
        } else {
            final TabManager tab = TabList.getCurrentTab();
            if (tab != null && !tab.isStartPage()) {
                final BrowserTab controller = tab.getController();
                if (controller != null) {
                    if (controller.canGoBack()) {
                        controller.goBack();
                    }
                } else {
                    progressBar.setProgress(0);
                    TabList.restoreCurrentTab(tabListener, this, isPrivateMode);
                }
            } else {
                // default backpress
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static appContext and tabListener are assigned before anything else so later
        // callbacks and static helpers can rely on them.
        appContext = this;
        tabListener = this;
        // The colour at creation, compared in applyPreferences to see whether the user changed it.
        themeColorCode = WebStorage2.getColorCode(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tabs are paused whenever the activity leaves the screen, matching the pause done before
        // opening the tabs screen.
        TabList.pauseAll();
    }

    /**
     * Only WebView hits of a known type outside text fields get a menu. On a homepage URL the
     * speed-dial dialog replaces the menu entirely. Otherwise the menu is inflated, each group is
     * shown only for its hit type, and the switch wires intents or click listeners; a null extra
     * leaves the groups at their inflated visibility.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!(v instanceof WebView)) {
            return;
        }

        WebView webView = (WebView) v;
        WebView.HitTestResult hitTest = webView.getHitTestResult();
        if (hitTest == null) {
            return;
        }
        final int type = hitTest.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return;
        }
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }
        if (UrlUtils.isHomepageUrl(webView.getUrl())) {
            showLinkContextDialog(hitTest);
            return;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.browsercontext, menu);


        final String url = hitTest.getExtra();
        if (url == null) {
            return;

        }

        menu.setGroupVisible(R.id.PHONE_MENU, type == WebView.HitTestResult.PHONE_TYPE);
        menu.setGroupVisible(R.id.EMAIL_MENU, type == WebView.HitTestResult.EMAIL_TYPE);
        menu.setGroupVisible(R.id.GEO_MENU, type == WebView.HitTestResult.GEO_TYPE);
        menu.setGroupVisible(R.id.IMAGE_MENU, type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        menu.setGroupVisible(R.id.ANCHOR_MENU, type == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);

        switch (type) {
            case WebView.HitTestResult.PHONE_TYPE:
                // The header and the contact extra show the decoded number, while the tel: URI and
                // the copy action use the extra as given.
                menu.setHeaderTitle(Uri.decode(url));
                // dial number
                menu.findItem(R.id.dial_context_menu_id)
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // add contact
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(url));
                addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                addContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                menu.findItem(R.id.add_contact_context_menu_id).setIntent(addContactIntent);
                // copy number
                menu.findItem(R.id.copy_phone_context_menu_id)
                        .setOnMenuItemClickListener(new CopyTextListener(url));
                break;

            case WebView.HitTestResult.EMAIL_TYPE:
                menu.setHeaderTitle(url);
                // email
                menu.findItem(R.id.email_context_menu_id)
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + url))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // copy email
                menu.findItem(R.id.copy_mail_context_menu_id)
                        .setOnMenuItemClickListener(new CopyTextListener(url));
                break;

            case WebView.HitTestResult.GEO_TYPE:
                menu.setHeaderTitle(url);
                // map
                menu.findItem(R.id.map_context_menu_id)
                        .setIntent(new Intent(Intent.ACTION_VIEW
                                , Uri.parse("geo:0,0?q=" + URLEncoder.encode(url)))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // geo copy
                menu.findItem(R.id.copy_geo_context_menu_id)
                        .setOnMenuItemClickListener(new CopyTextListener(url));
                break;

            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                menu.setHeaderTitle(url);
                // When TabList cannot take another tab, the new-tab item is hidden and gets no
                // listener.
                boolean canAddTab = TabList.canAddTab();
                MenuItem newTabItem = menu.findItem(R.id.open_newtab_context_menu_id);
                newTabItem.setTitle(
                        !AppSessionManager.getInstance().opensLinksInBackground(this)
                                ? R.string.contextmenu_openlink_newwindow
                                : R.string.contextmenu_openlink_newwindow_background);
                newTabItem.setVisible(canAddTab);
                if (canAddTab) {
                    newTabItem.setOnMenuItemClickListener((item) -> onOpenInNewTabClick(url, item));
                }
                menu.setHeaderTitle(url);
                menu.findItem(R.id.open_context_menu_id)
                        .setOnMenuItemClickListener((item) -> onOpenLinkClick(url, item));

                MenuItem copyLinkItem = menu.findItem(R.id.copy_link_context_menu_id);
                copyLinkItem.setOnMenuItemClickListener((item) -> onCopyLinkClick(url, item));
                MenuItem saveLinkItem = menu.findItem(R.id.save_link_context_menu_id);
                saveLinkItem.setOnMenuItemClickListener((item) -> onSaveLinkClick(url, item));
                boolean canAddTabAgain = TabList.canAddTab();
                MenuItem backgroundTabItem = menu.findItem(R.id.open_newtab_context_menu_id);
                backgroundTabItem.setTitle(
                        !AppSessionManager.getInstance().opensLinksInBackground(this)
                                ? R.string.contextmenu_openlink_newwindow
                                : R.string.contextmenu_openlink_newwindow_background);
                backgroundTabItem.setVisible(canAddTabAgain);
                if (canAddTabAgain) {
                    backgroundTabItem.setOnMenuItemClickListener((item) -> onOpenInBackgroundTabClick(url, item));
                }
                // fall through to the image entries
            case WebView.HitTestResult.IMAGE_TYPE:
                MenuItem shareItem = menu.findItem(R.id.share_link_context_menu_id);
                shareItem.setVisible(type == WebView.HitTestResult.IMAGE_TYPE);
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    menu.setHeaderTitle(url);
                    shareItem.setOnMenuItemClickListener((item) -> onShareImageClick(url, item));
                }
                menu.findItem(R.id.view_image_context_menu_id)
                        .setOnMenuItemClickListener((item) -> onViewImageClick(url, item));

                // download image
                menu.findItem(R.id.download_context_menu_id)
                        .setOnMenuItemClickListener(new DownloadClickListener(
                                this, url, webView.isPrivateBrowsingEnabled(),
                                webView.getSettings().getUserAgentString()));
                break;
            default:
        }
    }

    /**
     * Only anchor hits open the speed-dial dialog; an earlier dialog with tag "message2" is
     * removed in the same transaction, so at most one is shown. Other hit types return false and
     * show nothing.
     */
    private boolean showLinkContextDialog(WebView.HitTestResult hit) {
        if (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String removeLabel = getString(R.string.r_speed_dial);
            String openLabel = getResources().getString(R.string.contextmenu_openlink_newwindow);
            AddToSpeedDialFragment addToSpeedDialFragment = AddToSpeedDialFragment.newInstance(removeLabel, openLabel);
            addToSpeedDialFragment.setHitTestResult(hit);
            addToSpeedDialFragment.setTab(TabList.getCurrentTab().getController());
            final String dialogTag = "message2";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogTag);
            if (prev != null) {
                ft.remove(prev);
            }
            addToSpeedDialFragment.show(ft, dialogTag);
            return true;
        }
        return false;
    }

    /**
     * Loads the image URL in the current tab when it has a controller; returning true marks the
     * menu click as consumed.
     */
    private static boolean onViewImageClick(String url, MenuItem item) {
        TabManager currentTab = TabList.getCurrentTab();
        BrowserTab controller = currentTab.getController();
        if (controller != null) {
            controller.loadUrl(url);
        }
        return true;
    }

    /**
     * With background opening off the URL goes to TabList.addTabWithUrl, otherwise to
     * addTabNextToCurrent; both use the activity's private mode.
     */
    private boolean onOpenInBackgroundTabClick(String url, MenuItem item) {
        if (!AppSessionManager.getInstance().opensLinksInBackground(this)) {
            TabList.addTabWithUrl(url, tabListener, appContext, isPrivateMode);
        } else {
            TabList.addTabNextToCurrent(url, tabListener, appContext, isPrivateMode);
        }
        return true;
    }

    /**
     * Same routing as onOpenInBackgroundTabClick: the background-opening preference decides
     * between addTabWithUrl and addTabNextToCurrent.
     */
    private boolean onOpenInNewTabClick(String url, MenuItem item) {
        if (!AppSessionManager.getInstance().opensLinksInBackground(this)) {
            TabList.addTabWithUrl(url, tabListener, appContext, isPrivateMode);
        } else {
            TabList.addTabNextToCurrent(url, tabListener, appContext, isPrivateMode);
        }
        return true;
    }

    /**
     * Loads the link in the current tab through TabList.loadUrlInCurrent.
     */
    private static boolean onSaveLinkClick(String url, MenuItem item) {
        TabList.loadUrlInCurrent(url);
        return true;
    }

    private static boolean onOpenLinkClick(String url, MenuItem item) {
        TabList.getCurrentTab().getController().loadUrl(url);
        return true;
    }

    /**
     * Loads the image URL in the current tab through TabList.loadUrlInCurrent.
     */
    private static boolean onShareImageClick(String url, MenuItem item) {
        TabList.loadUrlInCurrent(url);
        return true;
    }

    /**
     * Puts the link on the clipboard as plain text labelled "Url text", the same label
     * copyToClipboard uses.
     */
    private boolean onCopyLinkClick(String url, MenuItem item) {
        ClipboardManager cm = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData dat = ClipData.newPlainText("Url text", url);
        cm.setPrimaryClip(dat);
        return true;
    }

    /**
     * Releases the session service binding, then deletes the "screenshots" folder under the cache
     * directory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindSessionService();
        File screenShots = new File(getCacheDir(), "screenshots");
        WebStorage2.deleteRecursively(screenShots);
    }

    /**
     * Forwarded to PermissionHelper so a download's permission answer can reach the listener
     * created with that request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        TabList.trimMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Released UI resources and trim the caches.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL
                || level == TRIM_MEMORY_COMPLETE) {
            TabList.trimMemory();
        }
    }

    /**
     * The new intent is only stored, so later getIntent calls return it; nothing here acts on it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A second request while a custom view is showing is refused by hiding the new view at once
     * through its callback, recording any exception. Otherwise the callback and view are stored,
     * the WebView is made INVISIBLE so it keeps its layout, and the view goes into a black,
     * touch-consuming container added to the window's decor view above all other content. With no
     * current tab it returns without touching the callback.
     */
    @Override
    public void enterFullScreen(View theView, WebChromeClient.CustomViewCallback theCallback,
                                int currentRequestedOrientation) {
        TabManager tab = TabList.getCurrentTab();
        if (tab == null) {
            return;
        }
        if (customView != null) {
            try {
                theCallback.onCustomViewHidden();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return;
        }
        if (fullScreenTextLayout.getVisibility() == View.VISIBLE) {
            closeFullScreenText(TabList.getWebView(TabList.getCurrentIndex()));
        }
        customViewCallback = theCallback;
        customView = theView;
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
        this.fullScreenContainer = new TouchConsumingFrameLayout(this);
        this.fullScreenContainer.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        BrowserTab controller = tab.getController();
        if (controller != null) {
            final WebView webView = controller.getWebView();
            webView.setVisibility(View.INVISIBLE);
        }
        this.fullScreenContainer.addView(customView, matchParentLinearParams);
        rootView.addView(this.fullScreenContainer);
        // Reapplies the orientation that onShowCustomView read before entering.
        setRequestedOrientation(currentRequestedOrientation);
    }

    /**
     * Compares by the tab's own index, so progress from background tabs does not change the
     * popup's loading state.
     */
    @Override
    public void onTabLoadingProgress(int index, int progress) {
        TabManager tab = TabList.getCurrentTab();
        if (tab == null) {
            return;
        }
        if (tab.getTabIndex() == index) {
            final OptionsPopup popup = (OptionsPopup) optionsMenuRef.get();
            if (popup != null) {
                popup.setLoading(progress < 100);
            }
        }
    }

    /**
     * An earlier pending callback is answered with null so that page isn't left waiting. The
     * chooser offers ACTION_GET_CONTENT for any openable type, plus a camera capture intent when a
     * camera app resolves and AppUtils.createImageFile succeeds. The result arrives in
     * onActivityResult under request code 1.
     */
    @Override
    public void onShowFileChooser(ValueCallback filePathCallback) {
        // Double check that we don't have any existing callbacks
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = AppUtils.createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefix lets Uri.parse turn the stored path back into a file URI when
                // the camera returns no data.
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Toolbar and progress bar both take the colour from getThemeColor(dark), so dark selects the
     * private colour; Color.parseColor throws IllegalArgumentException on a malformed stored code.
     */
    private void applyTheme(boolean dark) {
        // theme into status bar
        AppUtils.applyStatusBarColor(this, dark);
        // color into toolbar
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getThemeColor(dark))));
        // color into progress bar
        progressBar.setBackground(new ColorDrawable(Color.parseColor(getThemeColor(dark))));
    }

    /**
     * Walks tab, controller and WebView, returning false at the first null; true means only that
     * WebView.getCertificate returned a certificate for the current page.
     */
    private boolean hasCertificate(int tabIndex) {
        TabManager tab = TabList.getTab(tabIndex);
        if (tab == null) {
            return false;
        }
        BrowserTab controller = tab.getController();
        if (controller == null) {
            return false;
        }
        final WebView webView = controller.getWebView();
        if (webView == null) {
            return false;
        }
        final SslCertificate certificate = webView.getCertificate();
        if (certificate == null) {
            return false;
        }
        return true;
    }

    /**
     * Masks off the alpha byte and formats the RGB as six uppercase hex digits, so 0xFF1A2B3C
     * becomes 0x1A2B3C and then "#1A2B3C". No dominant swatch means nothing is stored. Being
     * static, it reaches a Context only through appContext.
     */
    private static void fetchThemeColor(WebView view, Palette palette) {
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch != null) {
            final int intColor = swatch.getRgb() & 0xFFFFFF;
            final String colorCode = String.format("#%06X", intColor);
            new UpdateColorThread(view.getUrl(), colorCode, appContext).start();
        }

    }

    /**
     * Defers the refresh by 200 ms on a Handler bound to the calling thread's Looper, so it must
     * be called from a thread with a Looper, such as the main thread.
     */
    private void scheduleNavigationUpdate() {
        // nothing to update while the UI is locked
        if (AppSessionManager.getInstance().isUiLocked(this)) {
            return;
        }
        new Handler().postDelayed(() -> updateNavigationButtons(), 200);
    }

    /**
     * Back and forward drop to half opacity when the controller cannot go that way; reload is
     * always re-enabled at full opacity.
     */
    private void updateNavigationButtons() {
        final TabManager currentTab = TabList.getCurrentTab();
        if (currentTab == null) {
            return;
        }
        BrowserTab controller = currentTab.getController();
        if (controller == null) {
            return;
        }
        // handle forward and back button
        if (controller.canGoBack()) {
            backButton.setAlpha(1f);
        } else {
            backButton.setAlpha(0.5f);
        }
        if (controller.canGoForward()) {
            forwardButton.setAlpha(1f);
        } else {
            forwardButton.setAlpha(0.5f);
        }
        reloadButton.setAlpha(1f);
        reloadButton.setEnabled(true);
    }

    /**
     * Holds the activity, URL, private flag and user agent captured when the context menu is
     * built.
     */
    private static class DownloadClickListener implements MenuItem.OnMenuItemClickListener {
        private Activity activity;
        private String url;
        private boolean isPrivate;
        private String userAgent;

        public DownloadClickListener(Activity activity, String url, boolean isPrivate,
                                     String userAgent) {
            this.activity = activity;
            this.url = url;
            this.isPrivate = isPrivate;
            this.userAgent = userAgent;
        }

        /**
         * Creates the download file in the download directory of the app. The file type is guessed
         * based on
         * the mime type.
         *
         * @param dataUrl The data url to create the file for.
         * @return The created file.
         */
        private File createDownloadFile(DataUri dataUrl) throws IOException {
            File downloadDir = activity
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Locale.US keeps the timestamp digits in ASCII; File.createTempFile inserts a random
            // number between prefix and suffix, so two downloads in the same second still get
            // different names.
            final String prefix = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-", Locale.US)
                    .format(new Date());
            final String mimeType = dataUrl.getMimeType();
            String suffix = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(mimeType);
            // An unknown MIME type gets "dat"; image/png maps to "png", which becomes ".png".
            if (suffix == null) {
                suffix = "dat";
            }
            suffix = "." + suffix;
            // If getExternalFilesDir returns null, createTempFile falls back to the system
            // temporary directory.
            return File.createTempFile(prefix, suffix, downloadDir);
        }

        /**
         * Saves the data url to the downloads directory of the file system. A notification will
         * also be
         * created to allow the user to quickly open the file.
         */
        private void saveDownload() {
            // The bytes are decoded once for writing and again for the length passed to
            // DownloadManager; any IOException in the try aborts the save with no message, and the
            // stream is closed in finally.
            FileOutputStream out = null;
            try {
                DataUri dataUrl = new DataUri(url);
                File file = createDownloadFile(dataUrl);
                out = new FileOutputStream(file);
                out.write(dataUrl.getBytes());

                DownloadManager manager =
                        (DownloadManager) activity.getSystemService(
                                Context.DOWNLOAD_SERVICE);
                manager.addCompletedDownload(file.getName(),
                        activity.getTitle().toString(), false, dataUrl.getMimeType(),
                        file.getAbsolutePath(), dataUrl.getBytes().length, true);

            } catch (IOException e) {
                // We ignore IOExceptions completely
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // We ignore IOExceptions completely
                    }
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // If b64 we process the data and save it manually. Otherwise we let
            // the DownloadManager handle the download.
            if (DataUri.isDataUri(url)) {
                saveDownload();
            } else { //Normal http: url

                // Each click gets a fresh request code, which onRequestPermissionsResult later
                // passes to PermissionHelper to route the answer.
                final int requestCode = PermissionHelper.nextRequestCode();
                // We need to request some permissions in order to continue the download
                PermissionHelper.PermissionListener listener =
                        new PermissionHelper.PermissionListener() {
                            // Granted and already-granted both start the download with a file name
                            // guessed from the URL and its MIME type; a denial only shows a toast.
                            @Override
                            public void onGranted(int requestCode) {

                                DownloadHelper downloadHelper = new DownloadHelper(activity);
                                downloadHelper.startDownload(url, URLUtil.guessFileName(url,
                                        null,
                                        AppUtils
                                                .getMimeType(url)), null, null);
                            }

                            @Override
                            public void onAlreadyGranted(int requestCode) {
                                DownloadHelper downloadHelper = new DownloadHelper(activity);
                                downloadHelper.startDownload(url, URLUtil.guessFileName(url, null,
                                        AppUtils
                                                .getMimeType(url)), null, null);
                            }

                            @Override
                            public void onDenied(int requestCode) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.download_no_sdcard_dlg_msg),
                                        Toast.LENGTH_SHORT).show();
                            }
                        };


                PermissionHelper permissionHelper = new PermissionHelper(activity, listener,
                        activity
                        .getString(R.string.download_no_sdcard_dlg_msg), requestCode);

                permissionHelper.requestPermissions(StoragePermissions.PERMISSIONS, requestCode);
            }


            return true;
        }
    }

    /**
     * Shared by every WebView attached to webContainer, so changing its fields would affect all of
     * them.
     */
    public static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Sizes the custom full-screen view to fill its container.
     */
    private static final LinearLayout.LayoutParams matchParentLinearParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Non-static so it can reach the activity's copyToClipboard; the text is fixed when the menu
     * is built.
     */
    private class CopyTextListener implements MenuItem.OnMenuItemClickListener {

        private CharSequence text;

        public CopyTextListener(CharSequence text) {
            this.text = text;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            copyToClipboard(text);
            return true;
        }
    }

    /**
     * Replaces the primary clip with the text as plain text labelled "Url text".
     */
    private void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) MainActivity.this
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData dat = ClipData.newPlainText("Url text", text);
        cm.setPrimaryClip(dat);
    }

    /**
     * Returning true from onTouchEvent claims every touch that reaches the container itself, so
     * touches around the full-screen view don't pass to the browser UI underneath; child views
     * still get touches first.
     */
    static class TouchConsumingFrameLayout extends FrameLayout {

        public TouchConsumingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
