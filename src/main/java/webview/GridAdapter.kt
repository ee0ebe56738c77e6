/*
 * Shows saved sites as a grid of tiles, each with a title and a site icon that Glide loads. As a
 * ListAdapter it receives whole lists, and GridDiffCallback matches tiles by id and compares their
 * title and url. Each view holder sends taps on either of two frames to the fragment to open the
 * item's url, and sends long presses to a popup menu that can open the url in a new tab or delete
 * it. Deleting removes the url through BookmarkFetcher or a DeleteHistoryUrlThread. It then strips
 * matching entries from the saved-url JSON in shared preferences and asks the fragment to refresh.
 */
package webview

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.net.toUri
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.AppSessionManager
import core.BookmarkFetcher
import app.history.DeleteHistoryUrlThread
import app.ui.binding.SiteIconBinding
import app.utils.WebStorage2
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.views.ExplorerFragment
import org.json.JSONException
import org.json.JSONObject

class GridAdapter(val fragment: ExplorerFragment) :
    ListAdapter<GridModel, GridAdapter.GridItemViewHolder>(GridDiffCallback()) {
    fun Uri.proxyIcon(): Uri? {
        val host = host
        return if (TextUtils.isEmpty(host)) null else "https://proxy.duckduckgo.com/ip3/$host.ico".toUri()
    }

    override fun onBindViewHolder(holder: GridItemViewHolder, position: Int) {
        bind(holder.binding, getItem(position))
    }

    /**
     * The title is set before the activity check, so a tile whose fragment is detached still shows
     * its text but gets no icon, and that case is reported to Crashlytics instead.
     */
    fun bind(binding: SiteIconBinding, item: GridModel) {
        binding.titleText.text = item.title
        if (fragment.activity == null) {
            FirebaseCrashlytics.getInstance()
                    .recordException(NullPointerException("activity is null"))
            return
        }
        loadIcon(item.url, binding.urlIconn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding =
                DataBindingUtil.inflate<SiteIconBinding>(layoutInflater, R.layout.grid_view_layout, parent, false)
        return GridItemViewHolder(binding)
    }
    /**
     * Tiles are the same item when their ids match, and unchanged only when title and url also
     * match, so a change to filePath, color or bitmap alone does not rebind a tile.
     */
    class GridDiffCallback : DiffUtil.ItemCallback<GridModel>() {
        override fun areItemsTheSame(oldItem: GridModel, newItem: GridModel) =
                oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: GridModel, newItem: GridModel) =
                oldItem.title == newItem.title && oldItem.url == newItem.url

    }

    inner class GridItemViewHolder(val binding: SiteIconBinding) :
            RecyclerView.ViewHolder(binding.root), PopupMenu.OnMenuItemClickListener {
        /**
         * Both frames get identical click and long-click handlers. A click is ignored while the
         * holder has no adapter position, so getItem is never called with NO_POSITION.
         */
        init {
            binding.secondFrame.setOnClickListener { view ->
                if (adapterPosition==RecyclerView.NO_POSITION) return@setOnClickListener
                fragment.loadHomeOrUrl(getItem(adapterPosition).url)
            }
            binding.secondFrame.setOnLongClickListener { view ->
                showPopupMenu(view)
                true
            }
            binding.frameLayout.setOnClickListener {view ->
                if (adapterPosition==RecyclerView.NO_POSITION) return@setOnClickListener
                fragment.loadHomeOrUrl(getItem(adapterPosition).url)
            }
            binding.frameLayout.setOnLongClickListener { view ->
                showPopupMenu(view)
                true
            }
        }
        /**
         * No menu is shown when the holder has no position or the fragment is no longer attached
         * to an activity.
         */
        private fun showPopupMenu(view: View) {
            if (adapterPosition==RecyclerView.NO_POSITION) return
            val activity = fragment.activity ?: return
            val popup = PopupMenu(activity, view)
            // Set a listener so we are notified when a menu item is clicked.
            popup.setOnMenuItemClickListener(this@GridItemViewHolder)
            val inflater: MenuInflater = popup.menuInflater
            // Inflate the menu from xml.
            inflater.inflate(R.menu.startpage, popup.menu)
            // Deleting is disabled for the item with id 100000
            if (getItem(adapterPosition).id == 100000) {
                popup.menu.findItem(R.id.delete).isEnabled = false
            }
            popup.show()
        }


        private fun openInNewTab(url: String) {
            fragment.viewModel
                .openUrlInNewTab(url)
        }

        /**
         * When the session does not ask for background clearing, the bookmark is removed right
         * here and the saved entry straight after. Otherwise the saved entry is removed inside the
         * callback of a DeleteHistoryUrlThread. In that branch refreshAdapter is also called
         * outside onDone, so the fragment refreshes even when nothing was saved.
         */
        fun deleteItem(url: String) {
            val activity = fragment.activity

            if (!AppSessionManager.getInstance().shouldClearInBackground(activity)) {
                BookmarkFetcher(activity).remove(url)
                removeSavedUrl(activity, url) { refreshFragment() }
            } else {

                    DeleteHistoryUrlThread(url, activity) {
                        removeSavedUrl(activity, url) { refreshFragment() }
                        fragment.refreshAdapter()
                    }.start()
            }
        }

        /**
         * Saved items are a JSON object keyed by the index strings "0" up to count-1. Every entry
         * whose url matches, ignoring case, is removed and the rest keep their keys. E.g. with
         * count 3 and the url under keys 0 and 2, only key 1 remains. Keys at or above count are
         * never examined.
         */
        private fun removeSavedUrl(context: Context?, url: String, onDone: () -> Unit) {
            if (context == null) {
                FirebaseCrashlytics.getInstance()
                        .recordException(NullPointerException("context is null"))
                return
            }
            val savedItems = WebStorage2.getSavedItems(context)
            val count = WebStorage2.getSavedCount(context)
            var json: JSONObject?
            try {
                json = null
                // With an empty saved string nothing is written and onDone is not called, so the
                // caller's refresh is skipped.
                if (savedItems.isNotEmpty()) {
                    json = JSONObject(savedItems)
                    for (i in 0 until count) {
                        if (json.has(i.toString())) {
                            if (json.getJSONObject(i.toString()).getString("url").equals(url, true)) {
                                json.remove(i.toString())
                            }
                        }
                    }
                    val sharedPreferences: SharedPreferences =
                            context.getSharedPreferences(
                                    "saved_url",
                                    Context.MODE_PRIVATE
                            )
                    val editor = sharedPreferences.edit()
                    editor.putString("saved_url_items", json.toString())
                    // commit writes synchronously, so the new value is stored before onDone runs.
                    editor.commit()
                    onDone()
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        fun refreshFragment(){
            fragment.refreshAdapter()
        }

        /**
         * The position is checked again at click time because the item may have moved or gone
         * after the menu opened. Any other item id, or a null item, still returns true and reports
         * the click as handled.
         */
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.new_tab -> {
                    if (adapterPosition==RecyclerView.NO_POSITION) return false
                    openInNewTab(getItem(adapterPosition).url)
                }
                R.id.delete -> {
                    if (adapterPosition==RecyclerView.NO_POSITION) return false
                    deleteItem(getItem(adapterPosition).url)
                }
            }
            return true
        }
    }
    /**
     * One fixed url gets a fixed image, and every other url uses its host's proxy icon. The same
     * drawable serves as the placeholder while loading and as the image on failure.
     */
    private fun loadIcon(url: String, view: ImageView) {
        val data =
                if (url == "https://play.google.com/store/apps/details?id=com.example.ludo") "https://assets.example/images/ludo.png" else Uri.parse(
                        url
                ).proxyIcon()
        Glide.with(view)
                .load(data)
                .placeholder(R.drawable.ic_language_black_24dp)
                .error(R.drawable.ic_language_black_24dp)
                .into(view)

    }
}
