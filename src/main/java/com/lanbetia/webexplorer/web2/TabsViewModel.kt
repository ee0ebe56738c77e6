package com.lanbetia.webexplorer.web2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.tabs2.TabEntity
import app.tabs2.TabRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.EventLiveData

/**
 * Backs the normal and private tab list pages. FinishRequested tells the page to go back to the
 * main screen, and Recreate tells it to rebuild.
 */
class TabsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: TabRepository = TabRepository(application)
    /**
     * The normal tabs and the private tabs, each in position order, are queried once, when the view
     * model is built, and kept for its whole life.
     */
    var normalTabsLiveData = repository.getTabsLiveData().map { tabs -> tabs.filter { !it.isPrivate }.sortedBy { it.position } }
        private set
    /**
     * Both lists map the same repository source, so a change to any tab filters and sorts both
     * again.
     */
    var privateTabsLiveData = repository.getTabsLiveData().map { tabs -> tabs.filter { it.isPrivate }.sortedBy { it.position } }
        private set

    // The normal tabs page (TabsFragment) lists the first, the private tabs page
    // (JalreMexFragment) the second.
    fun getNormalTabs(): LiveData<List<TabEntity>> = normalTabsLiveData

    fun getPrivateTabs(): LiveData<List<TabEntity>> = privateTabsLiveData

    sealed class ViewModelEvent {
        object FinishRequested: ViewModelEvent()
        object Recreate: ViewModelEvent()
    }

    /**
     * Only this class sends events; pages get them through getEvents as read-only LiveData.
     */
    private val events: EventLiveData<ViewModelEvent> = EventLiveData()

    fun getEvents(): LiveData<ViewModelEvent> = events

    /**
     * Closes every private tab. The repository then moves a selection that was on one of them and
     * finishes the activity when no tab is left.
     */
    suspend fun closePrivateTabs(activity: Activity) {
        // The repository calls run on the IO dispatcher, so callers may start this from the main
        // thread.
        withContext(Dispatchers.IO) {
            // The list comes straight from the DAO, so it also holds tabs the LiveData has not
            // delivered yet.
            repository.getTabDao().getAllTabs().filter { it.isPrivate }.forEach { repository.removeTab(it) }
            repository.closeTabs(activity)
        }
    }

    /**
     * Runs on the IO dispatcher, so callers may start it from the main thread.
     */
    suspend fun closeTab(tab: TabEntity) {
        withContext(Dispatchers.IO) {
            repository.removeTab(tab)
        }
    }

    suspend fun openNewTab(url: String, isPrivate: Boolean) {
        // The new tab becomes the selected one.
        repository.createTab(url, false, false, isPrivate)
        // FinishRequested is sent only after the tab is added, so observers never see it for an
        // open that threw.
        events.send(ViewModelEvent.FinishRequested)
    }

    // Opens the start page in a new normal tab, then has the page recreated to list it.
    suspend fun refreshTabs() {
        // The tab is always normal (last argument false), even when opened from the private page.
        repository.createTab(MainActivity.getHomePageUrl(getApplication()), false, false, false)
        this.events.send(ViewModelEvent.Recreate)
    }

    // Selects the tab and asks the page to return to the main screen, which shows the selected tab.
    suspend fun selectTab(item: TabEntity) {
        // switchTab returns only after the selection is written, so FinishRequested follows the
        // new selection.
        switchTab(item)
        events.send(ViewModelEvent.FinishRequested)
    }

    suspend fun switchTab(item: TabEntity) {
        withContext(Dispatchers.IO) {
            repository.selectTab(item.tabId)
        }
    }
}
