package com.lanbetia.webexplorer.web2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import data.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BrowserViewModel2(application: Application) : AndroidViewModel(application) {
    private val repository = Repository(application)
    private val menuState = MutableLiveData<BrowserViewStates.BrowserViewState>()
    val findInPageState = MutableLiveData<FindInPageViewState>()
    val recentTabs = repository.recentTabs()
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
        repository.openTab(isPrivateTab = isPrivateTab, restoreTabs = restoreTabs)

    suspend fun updateTitle(url: String?, title: String?) {
        repository.updateTitle(url, title)
    }

    /**
     * The third openTab argument is fixed to false, so opening a URL never restores tabs.
     */
    suspend fun openUrl(url: String?, isDefaultSearchProvider: Boolean = false, isPrivateTab: Boolean) =
        repository.openTab(url, isDefaultSearchProvider, false, isPrivateTab)

    data class FindInPageViewState(
        var visible: Boolean = false,
        val showNumberMatches: Boolean = false,
        val activeMatchIndex: Int = 0,
        val searchTerm: String = "",
        val numberMatches: Int = 0,
        val canFindInPage: Boolean = false)

    data class ViewState(val hideWebContent: Boolean = true)

    suspend fun fetchSettings() = repository.tabHost().fetchSettings()

    companion object {
        private val TAG = BrowserViewModel2::class.java.canonicalName
    }
}
