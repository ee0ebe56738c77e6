package com.lanbetia.webexplorer.web2

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.history.HistoryItem
import app.history.InsertHistoryThread
import app.utils.ExternalLinkHandler
import app.utils.UrlUtils
import com.lanbetia.webexplorer.views.ExplorerFragment
import webview.getBackForwardListOrNull

/**
 * The page client of one tab: keeps the page's security state for the padlock, hands links of
 * other schemes to other apps, records visits in the history (not for private tabs) and reports
 * the history's back/forward state to the tab's view model.
 */
class BrowserWebViewClient(private val fragment: ExplorerFragment) : WebViewClient() {

    /**
     * Padlock states, read through securityState, which stays null until the first page starts.
     */
    enum class SecurityState {
        SECURITY_STATE_SECURE,
        SECURITY_STATE_MIXED,
        SECURITY_STATE_BAD_CERTIFICATE,
        SECURITY_STATE_NOT_SECURE
    }

    var securityState: SecurityState? = null
        private set

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Only URLs WebView cannot load, other than about:, go to ExternalLinkHandler, whose
        // answer decides whether WebView skips the load. All others return false and load in
        // place.
        return !UrlUtils.isLoadableUrl(url) && !url.startsWith("about:") &&
            ExternalLinkHandler.openUrl(view.context, view, url, true)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // Each page start resets the state, so a mixed or bad-certificate mark never carries over.
        // A null url counts as not secure.
        securityState = if (url?.startsWith("https:", true) == true) SecurityState.SECURITY_STATE_SECURE
            else SecurityState.SECURITY_STATE_NOT_SECURE
        fragment.updateContentBlocking(url)
    }

    /**
     * A plain http resource on a secure page makes it mixed.
     */
    override fun onLoadResource(view: WebView, url: String?) {
        // Only a secure page can drop to mixed. Bad-certificate and not-secure stay as they are.
        if (securityState == SecurityState.SECURITY_STATE_SECURE && url?.startsWith("http:", true) == true) {
            securityState = SecurityState.SECURITY_STATE_MIXED
        }
    }

    /**
     * The load is cancelled (the WebView's default) and the page counts as badly certified.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        securityState = SecurityState.SECURITY_STATE_BAD_CERTIFICATE
        super.onReceivedSslError(view, handler, error)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        // The navigation state is refreshed before the filter below, so reloads and private tabs
        // still update it.
        view.getBackForwardListOrNull()?.let { fragment.viewModel.updateNavigation(it) }
        if (isReload || fragment.isPrivateTab || url.isNullOrEmpty() || url.startsWith("about:", true)) {
            return
        }
        val item = HistoryItem()
        item.url = url
        item.title = view.title ?: ""
        item.count = 0
        item.timestamp = System.currentTimeMillis()
        InsertHistoryThread(item, view.context.applicationContext).start()
    }
}
