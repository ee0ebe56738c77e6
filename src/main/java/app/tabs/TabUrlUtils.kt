/*
 * Builds a favicon URI from a tab's address through UriUtils.toFaviconUri. Blank tabs and tabs
 * without a URL add no address of their own.
 */
package app.tabs

import android.net.Uri
import animations.UriUtils
import app.tabs2.TabEntity as Tab
import app.tabs2.isBlankTab

object TabUrlUtils {

    @JvmStatic
    fun faviconUri(tab: Tab): Uri? {

        val urlString = getUrlString(tab)

        return Uri.parse(urlString)?.let(UriUtils::toFaviconUri)
    }

    private fun getUrlString(tab: Tab): String {

        return if (tab.isBlankTab()) {
            ""
        } else {
            tab.url ?: ""
        }
    }
}
