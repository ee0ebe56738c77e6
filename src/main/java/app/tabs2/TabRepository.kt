/*
 * Gives the UI one place to read and change tabs and root bookmarks. Each tab write is handed to
 * TaskQueue.post as a lambda that calls a companion helper. The helper receives the repository as
 * self so it can reach the private TabDao. Reads return LiveData taken from the DAO once, at
 * construction. createTab makes the UUID itself so it can return the id to the caller while the
 * insert goes through the queue. Bookmarks are kept in a MutableLiveData that reload and
 * saveBookmark fill.
 */
package app.tabs2

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bookmarks.Bookmark
import com.lanbetia.webexplorer.database.AppDatabase
import j9.TaskQueue
import s9.TaskQueueProvider
import java.util.UUID

class TabRepository(private val context: Context) : RequestHelper  {
    private val tabDao = AppDatabase.getInstance(context).tabDao()


    /**
     * Each LiveData query is created once and shared by every caller of the getters below.
     */
    private val tabsLiveData = tabDao.getTabsLiveData()
    private val selectionLiveData = tabDao.getSelectionLiveData()

    /**
     * The getter asks the provider on every access instead of keeping its own reference.
     */
    private val taskQueue: TaskQueue
        get() = TaskQueueProvider.instance()

    suspend fun updateTabAsync(tabId: String, url: String?, title: String?) {
        taskQueue.post {
            updateTabInternal(tabId, url, title, this@TabRepository)
        }
    }
    fun updatePreview(tabId: String, previewFile: String?) {
        taskQueue.post {
            applyPreview(tabId, previewFile, this@TabRepository)
        }
    }

    suspend fun selectTab(tabId: String) {
        taskQueue.post {
            insertSelection(tabId, this@TabRepository)
        }
    }

    override suspend fun addTab(tabId: String, url: String, skipHome: Boolean, isRestoreState: Boolean, isPrivate: Boolean) {
        taskQueue.post {
            insertTabInternal(url, skipHome, isRestoreState, isPrivate, tabId, this@TabRepository)
        }
    }

    override suspend fun createTab(url: String, skipHome: Boolean, isRestoreState: Boolean, isPrivate: Boolean): String {
        val id = generateId()
        addTab(id, url, skipHome, isRestoreState, isPrivate)
        return id
    }

    suspend fun openTab(url: String, tabId: String) {
        taskQueue.post {
            createTabInternal(url, tabId, this@TabRepository)
        }
    }

    suspend fun removeTab(tab: TabEntity) {
        taskQueue.post {
            deleteTabInternal(tab, this@TabRepository)
        }
    }

    /**
     * Unlike the other writes, this calls the DAO directly on the caller's thread and clears only
     * the tabs table, leaving the selection row.
     */
    fun clearTabs() {
        tabDao.clearAll()
    }

    suspend fun closeTabs(activity: Activity) {
        taskQueue.post {
            closeAllInternal(activity, this@TabRepository)
        }
    }

    fun getSelectionLiveData(): LiveData<TabSelectionEntity?> = selectionLiveData

    fun getTabsLiveData(): LiveData<List<TabEntity>> = tabsLiveData

    suspend fun getTabById(tabId: String): TabEntity? = tabDao.getTabByIdRow(tabId)

    fun getTabDao() = tabDao

    private val bookmarkDao = AppDatabase.getInstance(context).bookmarkDao()
    private val bookmarksLiveData = MutableLiveData<List<Bookmark>>()

    /** The root bookmarks, as reload last read them. */
    fun bookmarks(): LiveData<List<Bookmark>> = bookmarksLiveData

    /** Reads the root bookmarks again; blocking, so callers run it off the main thread. */
    suspend fun reload() {
        bookmarksLiveData.postValue(bookmarkDao.getRootBookmarks())
    }

    /** Bookmarks a page at the root; a private tab or an empty URL leaves no bookmark. */
    suspend fun saveBookmark(url: String?, title: String?, isPrivateTab: Boolean) {
        if (isPrivateTab || url.isNullOrEmpty()) return
        taskQueue.post {
            // Parent 0 puts the bookmark at the root. Re-reading the root list afterwards lets
            // observers of bookmarks() see it, and postValue works from any thread.
            bookmarkDao.insert(Bookmark().apply { this.url = url; this.title = title; parent = 0; timestamp = System.currentTimeMillis() })
            bookmarksLiveData.postValue(bookmarkDao.getRootBookmarks())
        }
    }

    /** Gives every tab showing [url] the page's [title]. */
    suspend fun updateTitle(url: String?, title: String?) {
        taskQueue.post {
            // Every tab whose URL matches exactly gets the title, and a null url matches tabs that
            // have no URL.
            tabDao.getAllTabs().filter { it.url == url }.forEach { tabDao.updateTabRecord(it.copy(title = title)) }
        }
    }

    private fun generateId(): String =
        UUID.randomUUID().toString()

    private fun onTabUpdated(tabId: String, url: String?) {
    }

    companion object {

        private fun insertSelection(tabId: String, self: TabRepository) {
            self.tabDao.insertSelectionRow(
                TabSelectionEntity(tabId = tabId)
            )
        }

        private fun updateTabInternal(tabId: String, url: String?, title: String?, self: TabRepository){
            self.tabDao.updateUrlAndTitle(tabId, url, title, true)
        }

        private fun applyPreview(tabId: String, previewFile: String?, self: TabRepository) {
            // An unknown id is ignored, and the loaded row is changed in place through its var
            // field before being written back.
            val tab = self.tabDao.getTabByIdRow(tabId) ?: return
            tab.tabPreviewFile = previewFile
            self.tabDao.updateTabRecord(tab)
            self.onTabUpdated(tabId, previewFile)
        }

        private fun insertTabInternal(url: String?, skipHome: Boolean, isRestoreState: Boolean, isPrivate: Boolean, tabId: String, self: TabRepository) {
            // A restore only seeds an empty table: with three tabs already stored, a restoring
            // call adds nothing.
            if (isRestoreState && self.tabDao.getAllTabs().isNotEmpty()) return

            // First tab gets position 0, later ones follow the last tab.
            val lastPosition = self.tabDao.getLastTab()?.position ?: -1

            // The empty title keeps isBlankTab false for tabs made here.
            val tab = TabEntity(
                tabId = tabId,
                url = url,
                title = "",
                skipHome = skipHome,
                viewed = true,
                position = lastPosition + 1,
                isPrivate = isPrivate
            )

            self.tabDao.addTab(tab)
        }
        private fun createTabInternal(url: String, tabId: String, self: TabRepository){
            // tabId is the opener's id here. Example: an opener at position 2 puts the new tab at
            // 3 and shifts tabs at 3 and above; an unknown opener gives -1, so the new tab takes
            // position 0.
            val openerPosition = self.tabDao.getTabByIdRow(tabId)?.position ?: -1
            val domain = Uri.parse(url).host?.removePrefix("www.") ?: url

            // The new tab gets a fresh id and is marked as not viewed.
            val newTab = TabEntity(
                tabId = self.generateId(),
                url = url,
                title = domain,
                skipHome = false,
                viewed = false,
                position = openerPosition + 1
            )

            self.tabDao.replaceTab(newTab)
        }

        private fun deleteTabInternal(tab: TabEntity, self: TabRepository){
            self.onTabUpdated(tab.tabId, null)
            // removeTab deletes the row and, if the deleted tab was selected, moves the selection
            // to the first remaining tab.
            self.tabDao.removeTab(tab)
        }

        private fun closeAllInternal(activity: Activity, self: TabRepository){
            Log.d("sssaaa", "i")
            self.tabDao.closeAll(activity)
            Log.d("sssaaa", "j")
        }
    }
}
