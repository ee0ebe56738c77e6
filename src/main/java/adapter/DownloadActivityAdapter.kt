/*
 * Shows downloaded files in a list that supports selection mode, text filtering and per-row
 * actions. The host activity must implement Callback and be a DownloadActivity; it receives taps
 * and long presses while rows are selected, and it refreshes the list after a deletion. Rows with
 * no selection active open the file through a FileProvider URI after a storage-permission request.
 * The overflow menu deletes the file after a confirmation dialog, or shares its URL. The filter
 * searches the unfiltered copy kept by updateItems and replaces the shown list with the matches.
 */
package adapter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.activity.DownloadActivity
import com.lanbetia.webexplorer.util.PermissionHelper
import app.ui.binding.DownloadItemBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.StoragePermissions
import app.model.BookmarkItem as DownloadsItem
import org.json.JSONException
import app.utils.WebStorage2
import java.io.File
import java.util.Locale

/**
 * The constructor list is submitted at once. The activity is cast to Callback while the adapter is
 * built, so a host that does not implement it throws ClassCastException here.
 */
class DownloadActivityAdapter(
    downloadsItems: MutableList<DownloadsItem>,
    val activity: Activity
) : ListAdapter<DownloadsItem, DownloadActivityAdapter.DownloadViewHolder>(DownloadDiffCallback()), Filterable {

    /**
     * The filter searches this copy, not currentList. Only updateItems fills it.
     */
    private val items = mutableListOf<DownloadsItem>() // Keep a reference to all items
    /**
     * Keys are adapter positions. A deselected position is deleted rather than set to false, so
     * size() equals the number of selected rows.
     */
    val selectedItems = SparseBooleanArray()
    private var lastClickedPosition = -1
    val callback: Callback = activity as Callback  // Callback for item click

    private val filter = DownloadsFilter()

    init {
        submitList(downloadsItems)
    }

    interface Callback {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
    }

    class DownloadDiffCallback : DiffUtil.ItemCallback<DownloadsItem>() {
        override fun areItemsTheSame(oldItem: DownloadsItem, newItem: DownloadsItem): Boolean {
            // Two entries are the same download only when both filename and path match.
            return newItem.filename == oldItem.filename && oldItem.path == newItem.path
        }

        override fun areContentsTheSame(oldItem: DownloadsItem, newItem: DownloadsItem): Boolean {
            // DiffUtil calls this only after areItemsTheSame returned true, which already requires
            // equal filenames. So this always returns true, and a change in other fields alone
            // does not rebind the row.
            return newItem.filename == oldItem.filename
        }
    }

    inner class DownloadViewHolder(val binding: DownloadItemBinding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener, View.OnLongClickListener {
            init {
                // onClick routes by view id, so a registered view whose id is not R.id.more,
                // R.id.title or R.id.filename does nothing when tapped.
                binding.moreButton.setOnClickListener(this)
                binding.url.setOnClickListener(this)
                binding.title.setOnClickListener(this)
                binding.url.setOnLongClickListener(this)
                binding.title.setOnLongClickListener(this)
            }

            override fun onClick(view: View) {
                when (view.id) {

                    R.id.more -> more(view)
                    R.id.title, R.id.filename -> {
                        // adapterPosition is -1 for a holder that is not bound; handleItemClick ignores that
                        // case.
                        handleItemClick(adapterPosition)
                    }
                }
            }

            override fun onLongClick(view: View?): Boolean {
                val position = adapterPosition
                // Returning false leaves the long press unconsumed for a holder that is not bound.
                if (position == RecyclerView.NO_POSITION) return false

                callback.onItemLongClick(position)
                return true
            }

            // Asks for storage access, then opens the file whether or not it was granted
            private fun requestStorageAndOpenFile() {
                // Each call takes a new request code and passes the same value to the helper and
                // to requestPermissions.
                val requestId = PermissionHelper.nextRequestCode()
                PermissionHelper(
                    activity,
                    object : PermissionHelper.PermissionListener {
                        override fun onGranted(requestCode: Int) {
                            // openFile reads adapterPosition when the permission result arrives,
                            // not when the request was made.
                            openFile()
                        }

                        override fun onAlreadyGranted(requestCode: Int) {
                            openFile()
                        }
                        override fun onDenied(requestCode: Int) {
                            openFile()
                        }
                    },
                    activity.getString(R.string.download_no_sdcard_dlg_msg),
                    requestId
                ).requestPermissions(StoragePermissions.PERMISSIONS, requestId)
            }

            private fun deleteFile(position: Int) {
                // The file is located by filename under the public Downloads directory, the same
                // way openFile builds the path.
                val filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).absolutePath + "/" + getItem(position).filename
                val file = File(filePath)

                // The toast appears only if the delete succeeds. The stored record is removed and
                // the list is refreshed either way.
                if (file.delete()) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.files_deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                try {
                    WebStorage2.removeDownload(
                        activity,
                        getItem(position).filename
                    )
                } catch (ignored: JSONException) {
                }

                (activity as DownloadActivity).viewModel.refreshDownloads()
            }

            private fun confirmDelete() {
                // The position is captured when the dialog opens and reused on confirm. If the
                // list changes in between, getItem then returns whatever item sits at that index.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return
                }

                MaterialAlertDialogBuilder(activity)
                    .setMessage(
                        activity.getString(
                            R.string.delete_download_item,
                            getItem(position).filename
                        )
                    )
                    .setPositiveButton(activity.getString(R.string.action_ok)) { di, which ->
                        deleteConfirmed(this, position, di, which)
                    }
                    .setNegativeButton(activity.getString(R.string.cancel)) { di, which ->
                        cancelDelete(di, which)
                    }
                    .show()
            }

            private fun deleteConfirmed(
                holder: DownloadActivityAdapter.DownloadViewHolder,
                position: Int,
                di: DialogInterface,
                which: Int
            ) {
                holder.deleteFile(position)
            }

            private fun cancelDelete(di: DialogInterface, which: Int) {
                di.dismiss()
            }

            private fun onMenuItemSelected(
                holder: DownloadActivityAdapter.DownloadViewHolder,
                menuItem: MenuItem
            ): Boolean {
                // true marks the menu item as handled; any other menu item returns false.
                when (menuItem.itemId) {
                    R.id.delete -> {
                        holder.confirmDelete()
                        return true
                    }

                    R.id.share -> {
                        holder.shareFile()
                        return true
                    }
                }
                return false
            }

            fun handleItemClick(position: Int) {
                if (position == RecyclerView.NO_POSITION) {
                    return
                }

                // While any row is selected, a tap is passed to the activity instead of opening
                // the file. For example, with one row already selected, tapping the row at
                // position 3 calls onItemClick(3).
                if (selectedItems.size() > 0) {
                    callback.onItemClick(position)
                } else {
                    requestStorageAndOpenFile()
                }
            }

            fun openFile() {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return

                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val mime = MimeTypeMap.getSingleton()
                    val filePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    ).absolutePath + "/" + getItem(position).filename
                    val file = File(filePath)
                    if (!file.exists()) {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.missing_file),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // The MIME type comes from the file extension: "report.pdf" gives "pdf" and
                    // then "application/pdf". An unknown extension gives a null type.
                    val ext = MimeTypeMap.getFileExtensionFromUrl(filePath)
                    val type = mime.getMimeTypeFromExtension(ext)

                    // The authority must match a FileProvider declared in the manifest. A file
                    // outside that provider's configured paths throws IllegalArgumentException,
                    // which the catch below handles.
                    val uri = FileProvider.getUriForFile(
                        activity.applicationContext,
                        "com.lanbetia.webexplorer.fileprovider",
                        file
                    )
                    intent.setDataAndType(uri, type)
                    // Without this flag the receiving app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }

            fun shareFile() {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return
                }

                try {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT, getItem(position).url
                    )
                    shareIntent.type = "text/plain"
                    activity.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            activity.getString(R.string.choosertitle_sharevia)
                        )
                    )
                } catch (e: IllegalStateException) {
                    Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }

            fun more(view: View) {
                val popUpMenu = PopupMenu(view.context, view)
                // onMenuItemSelected handles only R.id.delete and R.id.share from this menu.
                popUpMenu.menuInflater.inflate(R.menu.actions, popUpMenu.menu)
                popUpMenu.setOnMenuItemClickListener { item ->
                    onMenuItemSelected(
                        this,
                        item
                    )
                }
                popUpMenu.show()
            }

        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val binding = DataBindingUtil.inflate<DownloadItemBinding>(
            LayoutInflater.from(parent.context), R.layout.download, parent, false
        )
        return DownloadViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        holder.binding.item = getItem(position)

        // Show/hide icons based on selection state
        if (selectedItems.get(position, false)) {
            holder.binding.iconCard.visibility = View.GONE
            holder.binding.markCard.visibility = View.VISIBLE
        } else {
            holder.binding.iconCard.visibility = View.VISIBLE
            holder.binding.markCard.visibility = View.GONE
        }

        // Show/hide 'more' button based on whether items are selected
        if (selectedItems.size() == 0) {
            holder.binding.moreButton.visibility = View.VISIBLE
        } else {
            holder.binding.moreButton.visibility = View.GONE
        }

    }

    fun toggleSelection(position: Int) {
        lastClickedPosition = position
        // Toggling deletes a present key or stores true. For example, tapping position 2 twice
        // leaves selectedItems empty.
        if (selectedItems[position, false]) {
            selectedItems.delete(position)
        } else {
            selectedItems.put(position, true)
        }
        // A full rebind is needed because the more button on every row depends on the total
        // selection count, not just on this row.
        notifyDataSetChanged() // Notify the adapter to refresh the views
    }

    // Method to clear all selections
    fun clearSelection() {
        selectedItems.clear()
        lastClickedPosition = -1
        notifyDataSetChanged() // Notify the adapter to refresh the views
    }

    fun getSelectedCount(): Int {
        return selectedItems.size()
    }

    fun getSelectedPositions(): List<Int> {
        // SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order:
        // selecting 5 and then 2 yields [2, 5].
        return List(selectedItems.size()) { index -> selectedItems.keyAt(index) }
    }

    fun updateItems(newItems: List<DownloadsItem>) {
        // The copy kept for filtering is replaced before the new list is submitted, so later
        // filters search these items.
        items.clear()
        items.addAll(newItems)
        submitList(newItems)
    }

    override fun getFilter(): DownloadsFilter {
        return filter
    }

    inner class DownloadsFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filteredList = ArrayList<DownloadsItem>()

            // A null query keeps every item. An empty query also keeps every item, because every
            // string contains "". Matching ignores case: the query "PDF" matches the filename
            // "report.pdf".
            charSequence?.let { query ->
                for (i in 0 until items.size) {
                    if (items[i].url.lowercase(Locale.ROOT)
                            .contains(query, ignoreCase = true) || items[i].filename.lowercase(Locale.ROOT)
                            .contains(query, ignoreCase = true)
                    ) {
                        filteredList.add(items[i])
                    }
                }
            } ?: filteredList.addAll(items)

            // Filter runs performFiltering on a worker thread and publishResults on the main
            // thread, where submitList is called.
            return FilterResults().apply {
                values = filteredList
                count = filteredList.size
            }
        }

        override fun publishResults(query: CharSequence, results: FilterResults) {
            // The filtered list replaces the displayed list; the activity has ended any selection,
            // whose positions index the list shown before.
            submitList(results.values as List<DownloadsItem>)
        }
    }

    fun getCurrentItems(): List<DownloadsItem> {
        // This is the list currently shown, filtered or not, and not the copy kept by updateItems.
        return currentList
    }
}
