/*
 * Shows tabs as thumbnail cards in a RecyclerView through a ListAdapter whose diffing is done by
 * TabContentsDiffCallback. submitList rebuilds an id-to-index map before it hands the list to the
 * differ. A full bind loads the favicon and thumbnail through TabImageLoader. A partial bind reads
 * the Bundle payloads from the diff callback and reloads only what changed, sending a new title to
 * the fragment's title text. Clicks on a card are passed to the fragment by adapter position.
 */
package app.tabs

import android.app.Activity
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import animations.ViewUtils
import app.jalremex.JalreMexFragment
import app.tabs.TabContentsDiffCallback.Companion.KEY_PREVIEW_IMAGE
import app.tabs.TabContentsDiffCallback.Companion.KEY_TITLE
import app.ui.binding.PrivateTabItemBinding
import com.lanbetia.webexplorer.R
import app.tabs2.TabEntity as Tab

class HorizontalTabAdapter(
    private val activity: Activity,
    val fragment: JalreMexFragment
) : ListAdapter<Tab, HorizontalTabAdapter.TabViewHolder>(
    TabContentsDiffCallback()
) {

    /**
     * Keys are tabId.hashCode(), so two ids with the same hash share a slot; values are positions
     * in the list last given to submitList.
     */
    private val tabIndexById = SparseIntArray()

    fun getTab(position: Int) : Tab {
        return getItem(position)
    }


    private fun rebuildTabIndex(tabs: List<Tab>?) {
        // Cleared first so that removed tabs leave no stale index; a null list leaves the map
        // empty.
        tabIndexById.clear()

        tabs?.forEachIndexed { index, tab ->
            tabIndexById.append(tab.tabId.hashCode(), index)
        }
    }

    override fun submitList(list: List<Tab>?) {
        rebuildTabIndex(list)
        // The map is rebuilt before the differ runs, so it can be ahead of currentList until the
        // diff result is applied.
        super.submitList(list)
    }

    /**
     * Returns NO_POSITION for a null id and -1 when no tab has that key.
     */
    fun indexOfTab(tabId: String?): Int {
        if (tabId == null) return RecyclerView.NO_POSITION

        // This is a linear search over currentList, the list the differ last committed, which may
        // not yet be the one just submitted.
        return currentList.indexOfFirst { tab ->
            tab.tabId == tabId
        }
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = getItem(position)

        val binding = holder.binding

        // The tab title is used as the thumbnail's accessibility description.
        binding.thumbnail.contentDescription = tab.title

        // The unread badge is hidden on every full bind in this adapter.
        ViewUtils.hide(binding.tabUnread)

        TabImageLoader.loadFavicon(
            tab,
            binding.favicon,
            activity
        )

        TabImageLoader.loadThumbnail(
            tab,
            binding.thumbnail,
            activity
        )
    }


    override fun onBindViewHolder(
        holder: TabViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {

        // No payload means a full rebind. Otherwise each payload is a Bundle from
        // getChangePayload, and several can build up for one position before the next layout.
        if (payloads.isEmpty()) {

            onBindViewHolder(holder, position)

        } else {

            val tab = getItem(position)

            for (payload in payloads) {

                // Any payload that is not a Bundle throws ClassCastException here.
                val bundle = payload as Bundle

                if (bundle.get(KEY_PREVIEW_IMAGE) != null) {
                    TabImageLoader.loadThumbnail(
                        tab,
                        holder.binding.thumbnail,
                        activity
                    )

                }

                val title = bundle.get(KEY_TITLE)

                if (title != null) {
                    // The title goes to the fragment's single title view rather than to this card,
                    // so when payloads hold several titles the last one wins.
                    fragment.binding.titleText.text = title as String
                }

                // The favicon is reloaded for every payload, whatever keys it holds.
                TabImageLoader.loadFavicon(
                    tab,
                    holder.binding.favicon,
                    activity
                )

            }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {

        val inflater = LayoutInflater.from(activity)

        // attachToParent is false because RecyclerView adds the item view itself.
        val binding = DataBindingUtil.inflate<PrivateTabItemBinding>(
            inflater,
            R.layout.activity_horizontal_tab_item_private,
            parent,
            false
        )

        return TabViewHolder(binding)
    }

    // ================= ViewHolder =================

    inner class TabViewHolder(
        val binding: PrivateTabItemBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            // One listener serves both views, and onClick tells them apart by view id.
            binding.thumbnail.setOnClickListener(this)
            binding.closeButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {

            // The position is NO_POSITION while the item is being removed or before a layout, and
            // such clicks are ignored.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return

            when (v?.id) {

                R.id.thumbnail -> fragment.selectTabAt(position)

                R.id.close -> fragment.closeTab(getItem(position))
            }
        }
    }

    // ================= Helpers =================

    fun setTabTitle(textView: TextView, position: Int) {
        // Reads the title from the list currently shown, so the position must be valid in
        // currentList.
        textView.text = getItem(position).title
    }
}
