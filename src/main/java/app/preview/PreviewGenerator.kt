package app.preview

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.drawToBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreviewGenerator {
    companion object

    /**
     * Returns null when drawing fails, so callers treat a missing bitmap as "no preview".
     */
    private suspend fun captureViewBitmap(view: View): Bitmap? =
        withContext(Dispatchers.Main) {
            try {
                // Scroll bars are turned off so they don't show in the capture, then turned back
                // on, also when drawing throws.
                view.hideScrollBars()
                try {
                    view.drawToBitmap()
                } finally {
                    view.showScrollBars()
                }
            } catch (e: Exception) {
                null
            }
        }


    private fun View.hideScrollBars() {
        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false

    }

    private fun View.showScrollBars() {
        this.isVerticalScrollBarEnabled = true
        this.isHorizontalScrollBarEnabled = true
    }

    // Halves the bitmap in both dimensions off the main thread
    private suspend fun Bitmap.scaleBitmapOnWorker(): Bitmap {
        // Example: a 1080x1920 capture becomes 540x960; false picks nearest-neighbour scaling, not
        // filtering.
        return withContext(Dispatchers.IO) {
            Bitmap.createScaledBitmap(
                this@scaleBitmapOnWorker,
                (this@scaleBitmapOnWorker.width * 0.5).toInt(),
                (this@scaleBitmapOnWorker.height * 0.5).toInt(),
                false
            )

        }
    }



    suspend fun generatePreview(view: View): Bitmap? {
        return captureViewBitmap(view)?.scaleBitmapOnWorker()
    }

}
