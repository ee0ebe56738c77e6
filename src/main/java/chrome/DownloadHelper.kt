/*
 * Starts a web download through Android's DownloadManager. download hands its arguments to
 * startDownload. startDownload chooses a file name and stops with a dialog or toast when external
 * storage is not mounted or the scheme is not http or https. Otherwise it builds a request with
 * the page's cookies, user agent and referer. A null MIME type sends the request to
 * DownloadThread; any other type sends it to DownloadTask, which enqueues it and, when the query
 * finds the entry, records it through WebStorage2 with a timestamp in seconds.
 */
package chrome

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.utils.AppUtils
import app.utils.WebStorage2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import app.download.DownloadThread
import org.json.JSONException
import s8.FileNameGenerator

object DownloadHelper {

    private fun startDownload(activity: Activity, url: String, userAgent: String?, contentDisposition: String?,
         mimeType: String?, referer: String?, fileName: String?) {
        var fileName = fileName
        if(fileName == null){
            // With no name given, one is guessed from the URL, the Content-Disposition header and
            // the MIME type.
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        }
        // Only names ending in .bin, in any case, are replaced by FileNameGenerator. Either way,
        // the name then goes with the public Downloads directory to AppUtils.uniqueFileName, and
        // the result becomes both the destination and the recorded name.
        var filePath =
            if(fileName!!.endsWith(".bin", ignoreCase = true)) FileNameGenerator.generateFileName(contentDisposition,
                Environment.DIRECTORY_DOWNLOADS, url,mimeType) else fileName
        filePath = AppUtils.uniqueFileName(filePath, Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS))
        val state = Environment.getExternalStorageState()
        if (state != Environment.MEDIA_MOUNTED) {
            var title: Int
            var msg: String
            // SDCard not mounted
            title = R.string.download_sdcard_busy_dlg_title
            // MEDIA_SHARED means the storage is exported over USB. Every state other than mounted
            // shows a dialog and returns before any request is built.
            if (state == Environment.MEDIA_SHARED) {
                // SDCard available but as USB storage
                msg = activity.getString(R.string.download_sdcard_busy_dlg_msg)
            } else {
                // No SDCard
                title = R.string.download_no_sdcard_dlg_title
                msg = activity.getString(R.string.download_no_sdcard_dlg_msg, filePath)
            }
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show()
            return
        }

        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // Only http and https pass; a data: or blob: URL gets the cannot-download toast.
        val canDownload = scheme != null && (scheme == "http" || scheme == "https")
        if (!canDownload) {
            Toast.makeText(activity, activity.getString(R.string.cannot_download), Toast.LENGTH_LONG).show()
            return
        }
        var request: DownloadManager.Request? = null
        // The Request constructor also rejects URIs it cannot handle by throwing
        // IllegalArgumentException, which ends the download here with a toast.
        try {
            request = DownloadManager.Request(uri)
        } catch (e: IllegalArgumentException) {
            Toast.makeText(activity, R.string.cannot_download, Toast.LENGTH_SHORT).show()
            return
        }
        request.setMimeType(mimeType)
        try {
            // This throws IllegalStateException when the public Downloads directory cannot be
            // used, and that case is reported with the storage-busy title.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePath)
        } catch (e: IllegalStateException) {
            Toast.makeText(activity, R.string.download_sdcard_busy_dlg_title, Toast.LENGTH_SHORT)
                .show()
            return
        }
        request.allowScanningByMediaScanner()
        request.setDescription(uri.host)
        // Sending the WebView's cookies lets the download reach files behind the same session as
        // the page.
        val cookies = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookies)
        request.addRequestHeader("User-Agent", userAgent)
        request.addRequestHeader("Referer", referer)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        if (mimeType == null) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            try {
                DownloadThread(activity, request, url, cookies, userAgent).start()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        } else {
            // Enqueuing and querying run on DownloadTask's own thread rather than on the caller's
            // thread.
            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            DownloadTask(manager, request, filePath, url, activity).start()
        }
        // make sure the user knows we've started downloading
        Toast.makeText(activity, R.string.download_pending, Toast.LENGTH_SHORT).show()
    }

    private fun saveToDownloads(
        fileName: String,
        url: String,
        mimeType: String,
        timestamp: Long,
        context: Context
    ) {
        try {
                val folder =
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    ).path

            // The stored path is the Downloads folder path joined to the file name with a slash.
            WebStorage2.addDownload(fileName, url, "", timestamp, folder + "/" + fileName, context)


        } catch (ignored: JSONException) { }
    }
    fun download(
        activity: Activity,
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        referer: String?,
        fileName: String?
    ) {
        startDownload(activity, url, userAgent, contentDisposition, mimeType, referer, fileName)
    }

    class DownloadTask(
        private val manager: DownloadManager,
        private val request: DownloadManager.Request,
        private val destination: String,
        private val url: String,
        private val activity: Activity
    ) : Thread("Browser download") {
        override fun run() {
            try {
                // enqueue returns the id that the query below filters on, so the cursor holds at
                // most this download.
                val downloadId = manager.enqueue(request)
                // Create a temporary object to check the status of the download.
                val filter = DownloadManager.Query()
                filter.setFilterById(downloadId)
                val cursor = manager.query(filter)
                // If the download has started, record it.
                if (cursor.moveToFirst()) {
                    // The timestamp is in seconds, not milliseconds.
                    val timestamp = System.currentTimeMillis() / 1000
                    DownloadHelper.saveToDownloads(destination, url, "", timestamp, activity)
                }
                cursor.close()
            } catch (e: Exception) {
                // In case the download failed or the download manager happens
                // to be disabled.
                activity.runOnUiThread { showCannotDownloadToast(activity) }
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }

        companion object {
            private fun showCannotDownloadToast(activity: Activity) {
                Toast.makeText(activity, activity.getString(R.string.cannot_download), Toast.LENGTH_LONG).show()
            }
        }
    }
}
