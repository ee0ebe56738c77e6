/*
 * Callbacks from a tab, its chrome client and the tab list to the activity that shows them. Every
 * method has an empty default, so an implementer overrides only the ones it handles and the rest
 * do nothing. The two groups name similar events differently, and no default forwards to another.
 * A caller that uses one name never reaches an override made under the other, so the caller and
 * the implementer must agree on a name.
 */
package core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import browser.BrowserTab;
import com.lanbetia.webexplorer.web2.BrowserWebViewClient;
import image.ImageLoader;

/**
 * The activity that shows the tabs, as a tab (BrowserTab, BrowserChromeClient) and the tab list
 * (TabList) call it. Only the older tab engine calls these, so each has an empty default body.
 */
public interface TabHost {

    // Called by TabList, BrowserTab and BrowserChromeClient (util.MainActivity implements them)

    default void onTabAdded(View tabView, BrowserTab tab) {}

    default void onTabSelected(int tabCount, BrowserTab tab) {}

    default void onTabSwitched(int tabCount) {}

    default void onNewTabOpened(int tabCount, BrowserTab newTab, int newTabIndex) {}

    default void onSearchCancelled() {}

    default void onPageStarted(WebView view, String url, int tabIndex, BrowserTab tab) {}

    default void onPageError(WebView view, int errorCode, String description, String failingUrl, int tabIndex) {}

    default void onSecurityStateChanged(WebView view, int tabIndex, BrowserWebViewClient.SecurityState securityState) {}

    /**
     * This has the same parameters as doUpdateVisitedHistory below, but neither calls the other.
     */
    default void recordHistory(WebView view, String url, boolean isReload, BrowserTab tab) {}

    default void onUrlLoaded(String title, WebView view, BrowserTab tab) {}

    default void onFaviconReceived(WebView view, Bitmap icon, BrowserTab tab) {}

    /**
     * This overload takes (tab index, progress), while the later onProgressChanged takes
     * (progress, tab). Java picks between them by the second argument's type, so swapping the
     * arguments calls a different callback.
     */
    default void onProgressChanged(int tabIndex, int progress) {}

    default void onTabLoadingProgress(int tabIndex, int progress) {}

    default void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {}

    /**
     * This is onShowCustomView plus an orientation. The same pair appears in
     * onShowCustomViewWithOrientation, and onHideCustomView sits next to exitFullScreen.
     */
    default void enterFullScreen(View view, WebChromeClient.CustomViewCallback callback, int orientation) {}

    default void exitFullScreen() {}

    default void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {}

    // The same callbacks under the names web2.MainActivity overrides

    default void onAddView(View view, BrowserTab tab) {}

    default void onTabChanged(int tabCount, BrowserTab tab, int newTabIndex) {}

    default void onReceivedError(WebView view, int errorCode, String description, String failingUrl, int tabIndex) {}

    default void doUpdateVisitedHistory(WebView view, String url, boolean isReload, BrowserTab tab) {}

    default void onReceivedTitle(String title, WebView view, BrowserTab tab) {}

    default void onReceivedIcon(WebView view, Bitmap icon, BrowserTab tab) {}

    default void onProgressChanged(int progress, BrowserTab tab) {}

    default void onPageFinished(WebView view, String url, int timeSeconds, BrowserTab tab) {}

    default void onShowCustomViewWithOrientation(View view, WebChromeClient.CustomViewCallback callback, int orientation) {}

    default void onHideCustomView() {}

    default void onCloseWindow() {}

    default void onScrollChanged(int scrollX, int scrollY) {}

    default void onOverScrolled(int scrollX, int scrollY) {}

    default void onToolbarOffsetChanged(int offset) {}

    default void onImageLoadRequested(WebView view, int priority, ImageLoader.Request request) {}
}
