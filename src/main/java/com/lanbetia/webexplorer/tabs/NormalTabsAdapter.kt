/*
 * Feeds a RecyclerView of tabs through a ListAdapter that diffs each submitted list with
 * TabItemDiffCallback, then does either a full bind or a payload bind per changed row. Full binds
 * fill a row's thumbnail, favicon and content description. Payload binds refresh only what the
 * Bundle payloads name, sending a new title to the owning TabsFragment's binding. Row clicks call
 * back into that fragment to select or close the tab.
 */
package com.lanbetia.webexplorer.tabs

import android.app.Activity
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import animations.ViewUtils
import app.ui.binding.TabItemBinding
import com.lanbetia.webexplorer.R
import app.tabs2.TabEntity as Tab
import app.jalremex.TabsFragment
import app.tabs.TabContentsDiffCallback.Companion.KEY_PREVIEW_IMAGE
import app.tabs.TabContentsDiffCallback.Companion.KEY_TITLE
import app.tabs.TabImageLoader
import app.tabs.TabItemDiffCallback

class NormalTabsAdapter(
    private val activity: Activity,
    private val fragment: TabsFragment
) : ListAdapter<Tab, NormalTabsAdapter.TabViewHolder>(TabItemDiffCallback()), LifecycleObserver {
    /**
     * Keys are tabId hash codes and values are list positions; two ids with the same hash share
     * one key, and the later position replaces the earlier one.
     */
    private val positionIndex = SparseIntArray()

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        bindTabViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int, payloads: MutableList<Any>) {
        bindTabPayloads(holder, position, payloads)
    }

    override fun submitList(list: List<Tab>?) {
        // Rebuilt before the diff starts; since ListAdapter diffs in the background, currentList
        // can still hold the old list while this index already reflects the new one.
        rebuildPositionIndex(list)
        super.submitList(list)
    }

    /**
     * Scans currentList linearly and returns the first matching position, or -1 for a null id or
     * no match; for ids [a, b, c], asking for b gives 1.
     */
    fun indexOfTab(tabId: String?): Int {
        if (tabId == null) {
            return -1
        }

        for (i in currentList.indices) {
            if (currentList[i].tabId == tabId) {
                return i
            }
        }
        return -1
    }

    fun getTabAt(position: Int): Tab {
        return getItem(position)
    }

    // Maps each tab's id to its position in the submitted list.
    private fun rebuildPositionIndex(list: List<Tab>?) {
        positionIndex.clear()
        if (list == null) {
            return
        }

        list.forEachIndexed { index, tab ->
            positionIndex.append(tab.tabId.hashCode(), index)
        }
    }

    fun bindTabViewHolder(holder: TabViewHolder, position: Int) {
        val tab = getItem(position)
        holder.binding.thumbnail.setContentDescription(tab.title)
        // The unread marker is hidden on every full bind regardless of the tab.
        ViewUtils.hide(holder.binding.tabUnread)

        TabImageLoader.loadFavicon(tab, holder.binding.favicon, activity)

        TabImageLoader.loadThumbnail(tab, holder.binding.thumbnail, activity)
    }

    fun bindTabPayloads(holder: TabViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means no partial change was given, so the whole row is rebound.
        if (payloads.isEmpty()) {
            bindTabViewHolder(holder, position)
            return
        }

        val tab = getItem(position)
        for (payloadObj in payloads) {
            // Each payload must be a Bundle; any other type throws ClassCastException here.
            val payload = payloadObj as Bundle
            if (payload.get(KEY_PREVIEW_IMAGE) != null) {
                TabImageLoader.loadThumbnail(tab, holder.binding.thumbnail, activity)
            }

            val title = payload.get(KEY_TITLE)
            if (title != null) {
                // The title goes to the fragment's own title view, not to this row.
                fragment.binding.title.setText(title as String?)
            }
            // Runs for every payload whatever its keys, so two payloads load the favicon twice.
            TabImageLoader.loadFavicon(tab, holder.binding.favicon, activity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val itemBinding =
            DataBindingUtil.inflate<TabItemBinding>(
                LayoutInflater.from(parent.getContext()),
                R.layout.activity_horizontal_tab_item,
                parent,
                false
            )
        return TabViewHolder(itemBinding)
    }

    fun setTabTitle(textView: TextView, position: Int) {
        val tab = getItem(position)
        textView.setText(tab.title)
    }

    fun getFragment(): TabsFragment {
        return fragment
    }

    inner class TabViewHolder(val binding: TabItemBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        /**
         * Both registered views route here; the view id picks selecting or closing the tab, and
         * any other id does nothing.
         */
        override fun onClick(v: View?) {
            // A click without an adapter position does nothing.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            when ((v?.id)) {
                R.id.thumbnail -> {
                    val tab: Tab = getItem(position)
                    this@NormalTabsAdapter.fragment.selectTab(tab)
                }

                R.id.close -> {
                    val tab = getItem(position)
                    this@NormalTabsAdapter.fragment.closeTab(tab)
                }
            }
        }

        init {
            binding.thumbnail.setOnClickListener(this)
            binding.closeButton.setOnClickListener(this)
        }
    }
}
