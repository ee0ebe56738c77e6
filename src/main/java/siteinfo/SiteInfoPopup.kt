package siteinfo

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import blocking.BlockingViewHolder
import com.lanbetia.webexplorer.R

/**
 * The popup of the address bar's padlock: the page's host and address, and whether the connection
 * is secure, with whom the certificate was issued to and by; and the content-blocking
 * switch for the site (BlockingViewHolder, so the activity is the main screen), which closes it.
 */
object SiteInfoPopup {

    /** Null when the page has no address yet. */
    @JvmStatic
    fun create(activity: Activity, webView: WebView): PopupWindow? {
        // A page with no address yet gets no popup, so callers must handle null.
        val url = webView.url ?: return null
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_site_info, null)
        // A URL with no host, such as about:blank, shows the whole URL here.
        content.findViewById<TextView>(R.id.site_host)!!.text = Uri.parse(url).host ?: url
        content.findViewById<TextView>(R.id.site_url)!!.text = url
        // The certificate alone decides the label: no certificate means not secure.
        val certificate = webView.certificate
        content.findViewById<TextView>(R.id.site_security)!!.setText(if (certificate != null) R.string.site_info_secure else R.string.site_info_not_secure)
        if (certificate != null) {
            // The issuer is shown by organisation name, falling back to its common name when the O
            // field is empty.
            content.findViewById<TextView>(R.id.site_certificate)!!.text = activity.getString(R.string.site_info_certificate,
                certificate.issuedTo.cName, certificate.issuedBy.oName.ifEmpty { certificate.issuedBy.cName })
        }
        // Fixed menu width; the height follows the content.
        val popup = PopupWindow(content, activity.resources.getDimensionPixelSize(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT)
        // The holder keeps the popup so its switch can dismiss it.
        BlockingViewHolder(content, activity).dialog = popup
        return popup
    }
}
