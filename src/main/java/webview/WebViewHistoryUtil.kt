/*
 * Returns a copy of this WebView's back-forward list, or null when copying throws a
 * NullPointerException.
 */
package webview

import android.webkit.WebBackForwardList
import android.webkit.WebView

fun WebView.getBackForwardListOrNull(): WebBackForwardList? {
    try {
        return copyBackForwardList()
    }catch (e:NullPointerException){
        //copyBackForwardList can throw a NullPointerException
        return null
    }
}
