/*
 * Helpers that drive an ExplorerFragment's WebView: they load a normalized URL, set user agent,
 * wide viewport and ad blocking from one flag, and reapply that flag to the current page.
 * applyBlockingMode changes the settings before it loads or reloads the page.
 */
package blocking

import android.net.Uri
import android.webkit.WebView

import com.lanbetia.webexplorer.views.ExplorerFragment

import animations.UriUtils

fun loadUrl(url: String, explorerFragment: ExplorerFragment) {
    val uri = Uri.parse(url)
    explorerFragment.webView?.loadUrl(UriUtils.normalize(uri).toString())
}

fun applyUserAgent(isDesktop: Boolean, explorerFragment: ExplorerFragment) {
    // Unlike loadUrl, which skips a null WebView, this throws NullPointerException when the
    // fragment has none.
    val wv = explorerFragment.webView!!
    val userAgent = explorerFragment.userAgentProvider.getUserAgent(isDesktop)
    wv.settings.userAgentString = userAgent
    wv.settings.useWideViewPort = isDesktop
    explorerFragment.setAdBlockEnabled(isDesktop)
}

fun applyBlockingMode(isBlocking: Boolean, explorerFragment: ExplorerFragment) {
    applyUserAgent(isBlocking, explorerFragment)
    val uri = Uri.parse(explorerFragment.currentUrl)
    // A page is reloaded instead of loaded again when blocking is off or the current URL is not
    // valid.
    if (isBlocking && UriUtils.isValid(uri)) {
        explorerFragment.webView?.loadUrl(UriUtils.normalize(uri).toString())
    } else {
        explorerFragment.reloadPage()
    }
}
