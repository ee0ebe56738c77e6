/*
 * Applies the same DiffUtil rules as TabContentsDiffCallback and reuses its payload keys, so an
 * adapter that reads those Bundles works with either callback. Any change to one callback's rules
 * has to be made in the other too, or the two will diff differently.
 */
package app.tabs

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.tabs.TabContentsDiffCallback.Companion.KEY_PREVIEW_IMAGE
import app.tabs.TabContentsDiffCallback.Companion.KEY_TITLE
import app.tabs2.TabEntity as Tab

public class TabItemDiffCallback : DiffUtil.ItemCallback<Tab>() {

    companion object {}

    /**
     * Same rules and payload keys as TabContentsDiffCallback.
     */
    override fun areItemsTheSame(oldItem: Tab, newItem: Tab): Boolean {
        return oldItem.tabId == newItem.tabId
    }

    override fun areContentsTheSame(oldItem: Tab, newItem: Tab): Boolean {
        return oldItem.title == newItem.title && oldItem.tabPreviewFile == newItem.tabPreviewFile
    }

    /**
     * The return type allows null, but a Bundle holding only the changed fields is always
     * returned.
     */
    override fun getChangePayload(oldItem: Tab, newItem: Tab): Any? {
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
