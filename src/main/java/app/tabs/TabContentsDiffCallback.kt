/*
 * Tells DiffUtil that two tabs are the same item when their tabId matches, and the same content
 * when the title and preview file both match. When the content differs, only the changed fields
 * are returned as a Bundle under KEY_TITLE and KEY_PREVIEW_IMAGE. HorizontalTabAdapter's partial
 * bind reads these keys.
 */
package app.tabs

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.tabs2.TabEntity as Tab

class TabContentsDiffCallback : DiffUtil.ItemCallback<Tab>() {

    companion object {
        // Payload keys for partial rebinds
        const val KEY_TITLE = "title"
        const val KEY_PREVIEW_IMAGE = "previewImage"
    }

    override fun areItemsTheSame(oldItem: Tab, newItem: Tab): Boolean {
        return oldItem.tabId == newItem.tabId
    }

    override fun areContentsTheSame(oldItem: Tab, newItem: Tab): Boolean {
        return oldItem.title == newItem.title && oldItem.tabPreviewFile == newItem.tabPreviewFile
    }

    /**
     * DiffUtil calls this only for the same item with different content. A change to the title
     * alone gives a Bundle with only KEY_TITLE.
     */
    override fun getChangePayload(oldItem: Tab, newItem: Tab): Any {
        val bundle = Bundle()

        if (oldItem.title != newItem.title) {
            bundle.putString(KEY_TITLE, newItem.title)
        }

        if (oldItem.tabPreviewFile != newItem.tabPreviewFile) {
            bundle.putString(KEY_PREVIEW_IMAGE, newItem.tabPreviewFile)
        }

        return bundle
    }
}
