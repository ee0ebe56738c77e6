/*
 * Clears the browsing data held by WebView and by the app itself: cookies, web storage, cache,
 * history, form data, the saved-URL preferences, HTTP auth credentials, saved tab bundle files and
 * geolocation permissions. clearAll runs every step in a fixed order. Only the cache, history and
 * form-data steps are posted to the main looper, because each builds a short-lived WebView.
 * deleteAllTabs is separate: it removes each tab's bundle and icon row, then writes the session
 * flag and its opposite to the tabs flag.
 */
package app.tabs

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewDatabase
import app.history.ClearHistoryThread
import com.lanbetia.webexplorer.database.AppDatabase
import com.lanbetia.webexplorer.web2.MainActivity
import core.AppSessionManager
import core.BookmarkFetcher

/**
 * Handles WebView browsing data clearing operations.
 */
object BrowsingDataUtils {

    @JvmStatic
    fun clearAll(context: Context) {
        // Cookies, web storage, saved URL, auth and geolocation are cleared right away, but cache,
        // history and form data are only posted, so those three run after clearAll has returned.
        clearCookies(context)
        clearWebStorage()
        clearCache(context)
        clearHistory(context)
        clearFormData(context)
        clearSavedUrl(context)

        val database = WebViewDatabase.getInstance(context)
        clearHttpAuth(database)

        // This removes only the bundle directory, not the icon rows in AppDatabase; deleteAllTabs
        // handles both.
        deleteSavedTabs(context)
        clearGeolocation()
    }

    private fun clearHttpAuth(database: WebViewDatabase) {
        database.clearHttpAuthUsernamePassword()
    }

    @JvmStatic
    fun clearCache(context: Context) {
        // Posting to the main looper makes sure the throwaway WebView is built on the UI thread,
        // whichever thread calls this.
        Handler(Looper.getMainLooper()).post { clearWebViewCache(context) }
    }

    private fun clearWebViewCache(context: Context) {
        val webView = WebView(context)
        // The WebView cache is shared by the whole app, so clearing it through a temporary
        // instance clears it for every tab; true also deletes the files on disk.
        webView.clearCache(true)
        webView.destroy()
    }

    @JvmStatic
    fun clearCookies(context: Context) {
        // Removal is asynchronous, and the null callback means nobody is told when it finishes.
        CookieManager.getInstance().removeAllCookies(null)
    }

    @JvmStatic
    fun clearFormData(context: Context) {
        Handler(Looper.getMainLooper()).post { clearWebViewFormData(context) }
    }

    private fun clearWebViewFormData(context: Context) {
        val webView = WebView(context)
        webView.clearFormData()
        webView.destroy()

        // Only on releases before Android O (API 26) is the WebViewDatabase form store also
        // cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WebViewDatabase.getInstance(context).clearFormData()
        }
    }

    @JvmStatic
    fun clearHistory(context: Context) {
        Handler(Looper.getMainLooper()).post { clearWebViewHistory(context) }
    }

    private fun clearWebViewHistory(context: Context) {
        val webView = WebView(context)
        webView.clearHistory()
        webView.destroy()

        // The session setting picks how the stored history is cleared after the WebView's own
        // back/forward list is dropped.
        val clearInBackground =
            AppSessionManager.getInstance().shouldClearInBackground(context)

        // The setting picks ClearHistoryThread or BookmarkFetcher; both clear the stored history
        // off the main thread.
        if (clearInBackground) {
            ClearHistoryThread(context).start()
        } else {
            BookmarkFetcher(context).clearHistory(context)
        }
    }

    private fun clearGeolocation() {
        android.webkit.GeolocationPermissions.getInstance().clearAll()
    }

    @JvmStatic
    fun clearSavedUrl(context: Context) {
        // Removes every key in the "saved_url" preferences; apply writes to disk asynchronously.
        context.getSharedPreferences("saved_url", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    @JvmStatic
    fun deleteAllTabs(context: Context, sessionFlag: Boolean) {
        // Each icon row's tabId names a bundle, so the bundles must be deleted before deleteAll
        // removes the rows that list them.
        val icons = AppDatabase.getInstance(context)
            .iconDao()
            .getAll()

        for (tab in icons) {
            MainActivity.deleteTabBundle(context, tab.tabId)
        }

        AppDatabase.getInstance(context).iconDao().deleteAll()
        // The two flags are written as opposites: sessionFlag = true sets the session flag true
        // and the tabs flag false.
        updateSessionFlag(context, sessionFlag)

        AppSessionManager.getInstance()
            .setTabsFlag(context, !sessionFlag)
    }

    @JvmStatic
    fun clearWebStorage() {
        android.webkit.WebStorage.getInstance().deleteAllData()
    }

    @JvmStatic
    fun deleteSavedTabs(context: Context) {
        // Deletes the directory and everything in it; a partial failure is not reported to the
        // caller.
        MainActivity.getBundleDir(context).deleteRecursively()
    }

    @JvmStatic
    fun updateSessionFlag(context: Context, sessionFlag: Boolean) {
        AppSessionManager.getInstance()
            .setSessionFlag(context, sessionFlag)
    }
}
