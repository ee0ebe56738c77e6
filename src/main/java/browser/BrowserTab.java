package browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.utils.UrlUtils;

import chrome.BrowserChromeClient;

import com.lanbetia.webexplorer.web2.BrowserWebViewClient.SecurityState;

import core.AppSessionManager;
import core.TabHost;

/**
 * One tab of the older tab engine (TabList, TabManager): it owns the tab's WebView and reports
 * the page's events to the TabHost. index is the tab's place in TabList, kept in step by TabList.
 */
public class BrowserTab {

    /**
     * The start page that UrlUtils.isHomepageUrl recognises.
     */
    public static final String START_PAGE = "file:///android_asset/homepage.html";

    public final Activity activity;
    public int index;
    /**
     * Starts equal to index; nothing in this class changes it afterwards, unlike index.
     */
    public int tabId;
    private final TabHost host;
    private final boolean isPrivate;
    private String url;
    /**
     * Held only until init restores it.
     */
    private Bundle savedState;
    private WebView webView;
    /**
     * Set from the URL scheme at each page start, and to bad certificate by an SSL error during
     * the load.
     */
    private SecurityState securityState = SecurityState.SECURITY_STATE_NOT_SECURE;

    public BrowserTab(Activity activity, TabHost host, int index, boolean isPrivate) {
        this(activity, null, host, index, null, isPrivate);
    }

    public BrowserTab(Activity activity, String url, TabHost host, int index, boolean isPrivate) {
        this(activity, url, host, index, null, isPrivate);
    }

    /**
     * @param url        the page to open; null opens the start page
     * @param savedState a WebView state saved by TabManager, restored instead of loading url
     */
    public BrowserTab(Activity activity, String url, TabHost host, int index, Bundle savedState, boolean isPrivate) {
        this.activity = activity;
        this.url = url;
        this.host = host;
        this.index = index;
        this.tabId = index;
        this.savedState = savedState;
        this.isPrivate = isPrivate;
    }

    /**
     * Builds the WebView and opens the saved state, the url or the start page.
     */
    public void init() {
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setTextZoom(AppSessionManager.getInstance().getTextZoom(activity));
        webView.setWebChromeClient(new BrowserChromeClient(activity, this));
        webView.setWebViewClient(new TabClient());
        activity.registerForContextMenu(webView);
        if (savedState != null) {
            webView.restoreState(savedState);
            // Dropped once restored, so a second init loads url instead of the same old state.
            savedState = null;
        } else {
            loadUrl(url == null ? START_PAGE : url);
        }
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        // The view is detached before it is destroyed, so no layout keeps holding a destroyed
        // WebView. A second call returns at once.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        // Before init, after destroy or before the first load, this is the last url given to the
        // tab.
        return webView != null && webView.getUrl() != null ? webView.getUrl() : url;
    }

    public void loadUrl(String url) {
        this.url = url;
        // Before init the address is only kept, and init loads it.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Opens the start page in this tab.
     */
    public void openStartPage() {
        loadUrl(START_PAGE);
    }

    public void setSelected(boolean selected) {
        if (webView != null) {
            // INVISIBLE rather than GONE keeps an unselected tab's place and size in the layout.
            webView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A tab whose WebView is not built (or already destroyed) has no page to save.
     */
    public boolean isSuspended() {
        return webView == null;
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pause();
        } else {
            resume();
        }
    }

    public boolean canGoBack() {
        // A tab without a WebView has no history.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    /**
     * Hands this tab's WebView to a window.open request (WebChromeClient.onCreateWindow).
     */
    public void openFromMessage(Message resultMsg) {
        // resultMsg.obj is the transport of the window.open request.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView);
        // Sent only after the transport holds the view, which the requesting WebView then
        // receives.
        resultMsg.sendToTarget();
    }

    /**
     * Reloads the page after an action changed what it shows, such as a speed-dial entry removed
     * from the start page.
     */
    public void finishAction() {
        if (webView != null) {
            webView.reload();
        }
    }

    public boolean isStartPage() {
        return UrlUtils.isHomepageUrl(getUrl());
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public SecurityState getSecurityState() {
        return securityState;
    }

    private class TabClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Decided by the scheme alone; an https page that fails its certificate is set to bad
            // certificate later by onReceivedSslError.
            securityState = URLUtil.isHttpsUrl(url) ? SecurityState.SECURITY_STATE_SECURE
                    : SecurityState.SECURITY_STATE_NOT_SECURE;
            host.onPageStarted(view, url, index, BrowserTab.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reported when the page finishes, so a bad certificate met during the load is
            // included.
            host.onSecurityStateChanged(view, index, securityState);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            host.recordHistory(view, url, isReload, BrowserTab.this);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            host.onPageError(view, errorCode, description, failingUrl, index);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            securityState = SecurityState.SECURITY_STATE_BAD_CERTIFICATE;
            // cancel refuses the certificate, and the resource with the SSL error does not load.
            handler.cancel();
        }
    }
}
