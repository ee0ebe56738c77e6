/*
 * Receives WebView download events and either starts the download at once through
 * app.utils.DownloadHelper or stores its details on the fragment, depending on canStartDownload.
 */
package chrome

import android.webkit.DownloadListener
import android.webkit.URLUtil
import app.utils.DownloadHelper
import com.lanbetia.webexplorer.views.ExplorerFragment

class ExplorerDownloadListener(private val explorerFragment: ExplorerFragment) :
    DownloadListener {
    override fun onDownloadStart(
        url: String, userAgent: String, contentDisposition: String, mimetype: String,
        contentLength: Long
    ) {
        // The event is dropped when the fragment has no activity, which makes the later
        // requireActivity call succeed.
        if (explorerFragment.activity == null) {
            return
        }

        // When canStartDownload() returns false, the details are kept through setPendingDownload
        // instead of starting now.
        if (explorerFragment.canStartDownload()) {
            // The file name is guessed here and the referer passed is null; contentLength is kept
            // only on the pending path.
            DownloadHelper(explorerFragment.requireActivity()).startDownload(url, URLUtil.guessFileName(url, contentDisposition, mimetype), userAgent, null)
        } else {
            explorerFragment.setPendingDownload(
                url,
                contentDisposition,
                mimetype,
                contentLength,
                userAgent
            )
        }
    }
}
