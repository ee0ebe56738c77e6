/*
 * Loads tab images into ImageViews with Glide, tied to the activity's lifecycle. The favicon comes
 * from a URI built from the tab's URL. The thumbnail comes from the file that ScreenshotCache
 * resolves for the tab's preview name.
 */
package app.tabs

import android.app.Activity
import android.widget.ImageView
import app.utils.ScreenshotCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lanbetia.webexplorer.R
import app.tabs2.TabEntity as Tab

object TabImageLoader {

    @JvmStatic
    fun loadFavicon(
        tab: Tab,
        image: ImageView,
        activity: Activity
    ) {

        // The same icon is shown while loading and on failure, including when faviconUri returns null.
        Glide.with(activity)
            .load(TabUrlUtils.faviconUri(tab))
            .placeholder(R.drawable.ic_language_black_24dp)
            .error(R.drawable.ic_language_black_24dp)
            .into(image)
    }

    @JvmStatic
    fun loadThumbnail(
        tab: Tab,
        image: ImageView,
        activity: Activity
    ) {

        // The screenshot is looked up from tabPreviewFile; a null result means there is no image
        // to show.
        val screenshot =
            ScreenshotCache.getInstance()
                .getScreenshotFile(tab.tabPreviewFile, activity)

        if (screenshot == null) {

            // Clearing cancels any pending load and empties the view, so a recycled card does not
            // keep another tab's screenshot.
            Glide.with(activity).clear(image)

        } else {

            Glide.with(activity)
                .load(screenshot)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)
        }
    }
}
