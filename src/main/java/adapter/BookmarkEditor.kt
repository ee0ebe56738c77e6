/*
 * Keeps two lists: every entry of the folder as loaded, and the entries that pass the current
 * filter, which is what the rows show and what clicks read. A row tap goes to open, which either
 * loads a folder's children on a worker thread and swaps them in on the UI thread, or hands the
 * url back and closes the screen. The overflow button goes to showRowMenu, which starts the move
 * screen or opens an edit dialog. Loading entries through setBookmarks drops any filter in force.
 */
package adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.EditBookmarkDialogFragment
import app.dialogs.EditFolderDialogFragment
import app.ui.binding.BookmarkEntryBinding
import bookmarks.Bookmark
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.activity.BookmarkActivity
import com.lanbetia.webexplorer.activity.MoveBookmarkActivity
import com.lanbetia.webexplorer.database.AppDatabase
import com.lanbetia.webexplorer.web2.BookmarksActivity

/**
 * The bookmarks and folders of the folder shown on a bookmarks screen, filtered by title and url. A folder (an
 * entry with an empty url) opens in place and goes on the screen's folder stack; a bookmark is handed back to the
 * caller with RESULT_OK and its url. Each row's menu edits a bookmark or renames a folder, and moves it to a folder
 * (MoveBookmarkActivity, request 400).
 */
class BookmarkEditor @JvmOverloads constructor(
    private val activity: Activity,
    bookmarks: ArrayList<Bookmark> = ArrayList()
) : RecyclerView.Adapter<BookmarkEditor.ViewHolder>(), Filterable {

    /**
     * The filter always searches this whole list, never the narrowed one; items starts as the same
     * list and is what publishResults narrows.
     */
    private var allItems: List<Bookmark> = bookmarks
    private var items: List<Bookmark> = bookmarks

    /**
     * Both lists take the new entries, so a filter applied earlier no longer shows until it runs
     * again.
     */
    fun setBookmarks(bookmarks: ArrayList<Bookmark>) {
        allItems = bookmarks
        items = bookmarks
        notifyDataSetChanged()
    }

    fun updateBookmarks(bookmarks: ArrayList<Bookmark>) = setBookmarks(bookmarks)

    override fun getItemCount() = items.size

    /**
     * Inflating without a parent leaves the row with no layout params of its own, so full width
     * and content height are set here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BookmarkEntryBinding.inflate(LayoutInflater.from(parent.context))
        binding.root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmark = items[position]
        holder.binding.title.text = bookmark.title
        holder.binding.url.text = bookmark.url
        holder.binding.url.visibility = if (isFolder(bookmark)) View.GONE else View.VISIBLE
        val icon = bookmark.iconBitmap
        // A folder gets the folder icon even if it has a stored bitmap; a bookmark without a
        // bitmap gets the generic page icon.
        when {
            isFolder(bookmark) -> holder.binding.favicon.setImageResource(R.drawable.ic_folder)
            icon != null -> holder.binding.favicon.setImageBitmap(icon)
            else -> holder.binding.favicon.setImageResource(R.drawable.ic_language_black_24dp)
        }
    }

    private fun open(bookmark: Bookmark) {
        // The folder id goes on the stack before its children arrive, so the stack's top already
        // names this folder while the database read runs.
        if (isFolder(bookmark)) {
            folderStackOf(activity)?.add(bookmark.id)
            // The database is read off the UI thread, and the result is posted back because
            // setBookmarks notifies the RecyclerView, which has to happen on the UI thread.
            Thread {
                val children = AppDatabase.getInstance(activity).bookmarkDao().getByParent(bookmark.id)
                activity.runOnUiThread { setBookmarks(ArrayList(children)) }
            }.start()
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("url", bookmark.url))
            activity.finish()
        }
    }

    private fun showRowMenu(holder: ViewHolder, bookmark: Bookmark) {
        val popup = PopupMenu(activity, holder.binding.overflowMenu)
        popup.menuInflater.inflate(R.menu.bookmark_row, popup.menu)
        // The same menu serves both kinds of entry; for a folder the edit item is relabelled and,
        // below, opens the rename dialog instead.
        if (isFolder(bookmark)) popup.menu.findItem(R.id.edit).setTitle(R.string.rename_folder)
        popup.setOnMenuItemClickListener { item ->
            val fragments = (activity as FragmentActivity).supportFragmentManager
            // Only the move item is matched by id; every other item opens the rename or edit
            // dialog according to the entry's kind.
            when {
                item.itemId == R.id.move -> {
                    // The id reaches the move screen through its static field, set before the
                    // screen starts, not through the intent.
                    MoveBookmarkActivity.bookmarkId = bookmark.id
                    activity.startActivityForResult(Intent(activity, MoveBookmarkActivity::class.java), 400)
                }
                isFolder(bookmark) ->
                    EditFolderDialogFragment.newInstance(bookmark.title, bookmark.id).show(fragments, "editfolderdialog")
                else -> showEditDialog(bookmark, activity)
            }
            true
        }
        popup.show()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes an empty query, which every string contains, so all
            // entries show. Lower-casing both sides makes matching ignore case: "Ne" matches a
            // title "News" or a url ending in ".net"; a null title or url counts as empty.
            val query = constraint?.toString()?.lowercase().orEmpty()
            val matches = allItems.filter {
                it.title.orEmpty().lowercase().contains(query) || it.url.orEmpty().lowercase().contains(query)
            }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Only the shown list changes; allItems stays whole for the next query.
            items = results.values as List<Bookmark>
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(val binding: BookmarkEntryBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                // The position is NO_POSITION while the data is changing, and a click then does
                // nothing; the index is into the filtered list, so it matches the row on screen.
                if (adapterPosition != RecyclerView.NO_POSITION) open(items[adapterPosition])
            }
            binding.overflowMenu.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) showRowMenu(this, items[adapterPosition])
            }
        }
    }

    companion object {
        /**
         * A null url and an empty url both mark a folder.
         */
        private fun isFolder(bookmark: Bookmark) = bookmark.url.isNullOrEmpty()

        /**
         * The folder stack of the bookmarks screen [activity] is, whose top is the folder shown; null for another
         * screen.
         */
        fun folderStackOf(activity: Activity?): ArrayList<Int>? = when (activity) {
            is BookmarksActivity -> activity.getFolderStack()
            is BookmarkActivity -> activity.folderStack
            else -> null
        }

        /**
         * Opens the edit dialog of a bookmark on [activity]; nothing when the activity is gone.
         */
        fun showEditDialog(bookmark: Bookmark, activity: Activity?) {
            // A host that is not a FragmentActivity also gets no dialog, since the dialog is shown
            // through its fragment manager.
            val host = activity as? FragmentActivity ?: return
            EditBookmarkDialogFragment.newInstance(bookmark.url, bookmark.title, bookmark.id)
                .show(host.supportFragmentManager, "editbookmarkdialog")
        }
    }
}
