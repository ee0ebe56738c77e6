/*
 * Shows the saved bookmarks in a searchable list and lets the user move through folders, add a
 * folder and clear all bookmarks. Each emission of the view model's LiveData replaces the
 * adapter's list and switches between the empty-state message and the list. The first emission
 * also creates the adapter. A stack of folder ids tracks navigation. Back pops the stack and
 * reloads the parent folder on a worker thread, which hands the rows to the adapter on the UI
 * thread. resetToRoot collapses the stack to the root id 0 and asks the view model to load again.
 */
package com.lanbetia.webexplorer.web2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ActivityBookmarksBinding
import app.utils.WebStorage2
import animations.ViewUtils
import adapter.BookmarkEditor
import app.dialogs.NewBookmarkDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.activity.BaseActivity
import com.lanbetia.webexplorer.database.AppDatabase
import viewmodel.BookmarkViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class BookmarksActivity : BaseActivity() {

    lateinit var binding: ActivityBookmarksBinding
    /**
     * Stays null until the first LiveData emission; other classes can read it, but only this class
     * sets it.
     */
    var adapter: BookmarkEditor? = null
        private set

    private val viewModel: BookmarkViewModel by viewModels()

    /**
     * The folder ids opened on this screen; onCreate adds the root entry.
     */
    private var folderStack = ArrayList<Int>()

    /**
     * Returns the list itself rather than a copy, so a caller that changes it also changes this
     * screen's navigation state.
     */
    fun getFolderStack() = folderStack

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 400 with RESULT_OK sends the screen back to the root folder; any other
        // result is ignored.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            resetToRoot()
        }
    }

    override fun onBackPressed() {
        if (folderStack.size >1){
            // The top is dropped at once and the parent below it is loaded, so a second back press
            // before the load finishes goes up one more level.
            folderStack.removeAt(folderStack.size -1)
            // For example, the stack [0, 5, 9] becomes [0, 5], and folder 5 is then loaded.
            val lastFolderId = folderStack[folderStack.size -1]
            LoadBookmarksThread(this,lastFolderId).start()
            return
        }

        // With only the root entry left (size 1), back leaves the screen.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bookmarks)

        setSupportActionBar(binding.toolbar)

        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        }
        folderStack.add(0) // start at root

        // A copy of each emitted list is given to the adapter; an empty list hides the recycler
        // view and shows the message instead.
        viewModel.loadBookmarks().observe(this) { list ->
            if (list.isEmpty()) {
                showEmptyState()
            } else {
                ViewUtils.hide(binding.message)
                ViewUtils.show(binding.recyclerView)
            }
            // The adapter, layout manager and animator are attached only once, on the first
            // emission; later emissions only swap the data.
            if (adapter ==null){
                adapter = BookmarkEditor(this)
                binding.recyclerView.adapter = adapter
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                binding.recyclerView.itemAnimator = DefaultItemAnimator()
                adapter?.setBookmarks(ArrayList(list))

            }else{
                adapter?.setBookmarks(ArrayList(list))

            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.bookmark, menu)
        (menu.findItem(R.id.search).actionView as SearchView).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Both typing and submitting run the adapter's filter on the current text, so
                    // the list narrows with each keystroke.
                    adapter?.filter?.filter(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    adapter?.filter?.filter(query)
                    return true
                }
            })
            setIconifiedByDefault(true)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // The menu item with id history opens the clear-all dialog, not a history view.
            R.id.history -> showClearBookmarksDialog()
            R.id.new_folder -> showNewFolderDialog()
            else -> return false
        }
        return true
    }

 private fun showClearBookmarksDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(getString(R.string.import_bookmarks_dialog_remove))
            .setPositiveButton(R.string.action_ok) { dialog, _ ->
                dialog.dismiss()
                // The table delete runs on its own thread and is not awaited, so WebStorage2 is
                // cleared and the screen finishes while it may still be running.
                ClearBookmarksThread(this).start()
                WebStorage2.clearBookmarks(this)
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showNewFolderDialog() {
        val newFolderDialog = NewBookmarkDialogFragment()
        newFolderDialog.setOnSavedCallback {
            // After a save, the screen returns to the root so that the list is loaded again from
            // there.
            resetToRoot()
        }

        val ft = supportFragmentManager.beginTransaction()
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // copy is shown.
        val prev = supportFragmentManager.findFragmentByTag("newbookmarkfolderdialog")
        if (prev != null) {
            ft.remove(prev)
        }
        newFolderDialog.show(ft, "newbookmarkfolderdialog")
    }

    /**
     * Shows an empty state when there are no bookmarks
     */
    private fun showEmptyState() {
        ViewUtils.hide(binding.recyclerView)
        ViewUtils.show(binding.message)
    }

    /**
     * Resets the folder stack to the root and reloads the bookmarks
     */
    fun resetToRoot() {
        // reset folder hierarchy to root, then refresh list
        folderStack.clear()
        folderStack.add(0)
        viewModel.loadBookmarks()
    }

    /**
     * Thread for loading bookmarks in a async manner
     */
    inner class LoadBookmarksThread(private val activity: Activity, private val folderId: Int) : Thread() {

        override fun run() {
            // The DAO query runs on this worker thread, and the adapter is touched only inside
            // runOnUiThread.
            val bookmarks =
                AppDatabase.getInstance(activity)
                    .bookmarkDao().getByParent(folderId)
            activity.runOnUiThread {
                // A null result empties the list instead of leaving the old folder's rows, and it
                // is reported to Crashlytics.
                if (bookmarks == null) {
                    adapter?.setBookmarks(arrayListOf())
                    FirebaseCrashlytics.getInstance().recordException(Exception("bookmark returning null"))
                } else {
                    adapter?.setBookmarks(ArrayList(bookmarks))
                }
            }
        }
    }

    /**
     * Thread that clears the bookmark table in the background
     */
    class ClearBookmarksThread(private val context: Context) : Thread() {
        override fun run() {
            AppDatabase.getInstance(context).bookmarkDao().deleteAll()
        }
    }

    companion object{
        private val bookmarkableSchemes = arrayOf(
            "http:",
            "https:",
            "about:",
            "data:",
            "javascript:",
            "file:",
            "content:")

        fun isBookmarkableScheme(url: String?): Boolean =
            url?.let { bookmarkableSchemes.any { scheme -> url.startsWith(scheme) } } ?: false
    }
}
