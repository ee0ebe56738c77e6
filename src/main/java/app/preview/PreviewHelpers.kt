/*
 * Launches coroutines that capture a view as a preview bitmap through PreviewGenerator and store
 * it in ScreenshotCache. The returned key then goes to a fragment's view model or to a TabManager.
 * Each launcher first cancels the job it is given and returns the new one, so the caller can
 * cancel it on the next call. When the capture yields null, the tab's stored screenshot is removed
 * instead. Saving runs on the IO dispatcher, and TabManager updates switch to the main thread.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import app.utils.ScreenshotCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.java.TabManager
import com.lanbetia.webexplorer.views.ExplorerFragment
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun saveTabPreview(bitmap: Bitmap, tabId: String?, tab: TabManager, context: Context) {
    withContext(Dispatchers.IO) {
        val key = ScreenshotCache.getInstance().saveScreenshot(
            tabId,
            "",
            context,
            bitmap
        )
        applyTabPreviewState(key, tab, context)
    }
}

private suspend fun saveFragmentPreview(bitmap: Bitmap, tabId: String?, fragment: ExplorerFragment, context: Context) {
    withContext(Dispatchers.IO) {
        val key = ScreenshotCache.getInstance().saveScreenshot(
            tabId,
            fragment.tabId,
            context,
            bitmap
        )
        // This throws NullPointerException if the cache returns no key, and the launcher's catch
        // records it to Crashlytics.
        fragment.viewModel.updatePreview(fragment.tabId, key!!)
    }
}

private suspend fun applyTabPreviewState(key: String?, tabManager: TabManager, context: Context) {
    // The thumbnail and broadcast are updated on the main thread, after the save on the IO
    // dispatcher has produced the key.
    withContext(Dispatchers.Main) {
        tabManager.setThumbnail(key)
        tabManager.sendSnapshotBroadcast(context)
    }
}

fun launchFragmentPreview(view: View, bitmapJob: Job?, tabId: String?, explorerFragment: ExplorerFragment, context: Context, previewGenerator: PreviewGenerator): Job {
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        println("Caught $exception")
    }
    bitmapJob?.cancel()
    // The job is tied to the fragment's lifecycle, so the capture is cancelled when the fragment
    // is destroyed. The handler prints anything that the try block does not catch.
    return explorerFragment.lifecycleScope.launch(exceptionHandler) {
        try {
            // No preview could be captured: drop the stored screenshot instead
            val bitmap = previewGenerator.generatePreview(view) ?: run {
                ScreenshotCache.getInstance().removeScreenshot(
                    tabId,
                    context
                )
                return@launch
            }
            saveFragmentPreview(bitmap, tabId, explorerFragment, context)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}

fun launchTabPreview(webView: WebView, bitmapJob: Job?, tabId: String?, tab: TabManager, context: Context, previewGenerator: PreviewGenerator): Job? {
    bitmapJob?.cancel()
    // GlobalScope is not tied to any lifecycle, so this job keeps running until it finishes or the
    // returned Job is cancelled.
    return GlobalScope.launch {
        try {
            // No preview could be captured: drop the stored screenshot instead
            val bitmap = previewGenerator.generatePreview(webView) ?: run {
                ScreenshotCache.getInstance().removeScreenshot(
                    tabId,
                    context
                )
                return@launch
            }
            saveTabPreview(bitmap, tabId, tab, context)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
