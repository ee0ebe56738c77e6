/*
 * Turns on WebView force dark for these settings through the androidx compat layer, and does
 * nothing when the running WebView lacks the needed feature.
 */
package webview

import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

//Enable Force Dark
fun WebSettings.enableForceDarkStrategy(){
    // This variant needs both features and lets pages darken only through their own dark theme,
    // not by automatic inversion.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)){
        WebSettingsCompat.setForceDark(this,
            WebSettingsCompat.FORCE_DARK_ON)
        WebSettingsCompat.setForceDarkStrategy(this, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY)
    }
}
fun WebSettings.enableForceDark(){
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){
        WebSettingsCompat.setForceDark(this,
            WebSettingsCompat.FORCE_DARK_ON)
    }
}
