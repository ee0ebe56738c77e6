package com.lanbetia.webexplorer.web2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import app.tabs2.TabEntity
import app.tabs2.TabRepository as Repository
import kotlinx.coroutines.Dispatchers
import s9.TaskQueueProvider
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The main screen's tab and page state. Tab reads and writes go through the repository, which is
 * built from the application so it holds no activity.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = Repository(application)
    private val menuState = MutableLiveData<BrowserViewStates.BrowserViewState>()
    val findInPageState = MutableLiveData<FindInPageViewState>()
    /**
     * tabs below is this same LiveData, so observers of either get the same emissions.
     */
    val allTabs = repository.getTabsLiveData()
    val bookmarkList = repository.bookmarks()
    private val viewState = MutableLiveData<ViewState>()

    /**
     * Every LiveData gets a default state at construction, so observers never receive null as the
     * first value.
     */
    init {
        menuState.value = BrowserViewStates.BrowserViewState()
        findInPageState.value = FindInPageViewState()
        viewState.value = ViewState()
    }

    /**
     * A null url or title is passed on to the repository unchanged.
     */
    suspend fun saveBookmark(url: String?, urlTitle: String?, isPrivateTab: Boolean) {
        repository.saveBookmark(url, urlTitle, isPrivateTab = isPrivateTab)
    }

    /**
     * The repository reload runs on the IO dispatcher, so callers may call this from the main
     * thread.
     */
    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            repository.reload()
        }
    }

    /**
     * With no URL given, this goes through the same openTab call as openUrl, passing the caller's
     * restoreTabs flag.
     */
    suspend fun reloadTabs(isPrivateTab: Boolean = false, restoreTabs: Boolean) =
        repository.createTab("", false, restoreTabs, isPrivateTab)

    suspend fun updateTitle(url: String?, title: String?) {
        repository.updateTitle(url, title)
    }

    /**
     * The third openTab argument is fixed to false, so opening a URL never restores tabs.
     */
    suspend fun openUrl(url: String?, isDefaultSearchProvider: Boolean = false, isPrivate: Boolean) =
        repository.createTab(url ?: "", isDefaultSearchProvider, false, isPrivate)

    /**
     * isFindInPageMode is the only var, so it can be changed in place; the other fields change
     * only by copying.
     */
    data class FindInPageViewState(
        var isFindInPageMode: Boolean = false,
        val showNumberMatches: Boolean = false,
        val activeMatch: Int = 0,
        val searchTerm: String = "",
        val totalMatches: Int = 0,
        val canFindInPage: Boolean = false,
        val showInput: Boolean = false)

    /**
     * Web content starts hidden until a new ViewState sets false.
     */
    data class ViewState(val hideWebContent: Boolean = true)

    /**
     * The DAO read runs on the IO dispatcher, so this may be called from the main thread.
     */
    suspend fun fetchSelectedTab() = withContext(Dispatchers.IO) { repository.getTabDao().getSelectedTab() }

    /** Every tab, normal and private: the main screen keeps one page per tab and counts them. */
    val tabs: LiveData<List<TabEntity>> = allTabs

    /** The selected tab; null when there is no tab, or the selected one is gone. */
    val currentTab: LiveData<TabEntity?> = repository.getSelectionLiveData().switchMap { selection ->
        selection?.tabId?.let { repository.getTabDao().getTabLiveDataById(it) } ?: firstTab()
    }

    /**
     * With nothing selected yet: the first tab, read on the tab queue after the tabs already being
     * stored (a link opened at start), so no second tab is opened beside it; null when none.
     */
    private fun firstTab() = MutableLiveData<TabEntity?>().also { tab ->
        TaskQueueProvider.instance().post { tab.postValue(repository.getTabDao().getFirstTab()) }
    }

    /** Whether no tab is left, read on the tab queue after the tab writes already posted. */
    suspend fun hasNoTabs() = suspendCancellableCoroutine<Boolean> { done ->
        TaskQueueProvider.instance().post { done.resume(repository.getTabDao().getAllTabs().isEmpty()) }
    }

    /** A new empty tab, selected; its page is made by the caller. */
    suspend fun createTab(isPrivate: Boolean) = repository.createTab("", false, false, isPrivate)

    /** Stores a tab whose page the caller has already made under [tabId], and selects it. */
    suspend fun openTab(tabId: String, url: String, isPrivate: Boolean) = repository.addTab(tabId, url, true, false, isPrivate)

    /** A new tab for [url] next to the tab [tabId], left in the background. */
    suspend fun openInBackground(url: String, tabId: String) = repository.openTab(url, tabId)

    /** Closes every tab, for an exit: the next start opens one homepage tab. */
    suspend fun clearTabs() = withContext(Dispatchers.IO) { repository.clearTabs() }

    companion object {
        private val TAG = MainViewModel::class.java.canonicalName
    }
}
