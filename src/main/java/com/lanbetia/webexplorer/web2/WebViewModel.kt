package com.lanbetia.webexplorer.web2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.Item
import storage.Repository
import util.EventLiveData

class WebViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: Repository = Repository(application)
    /**
     * Items of type 0 and type 1 are queried once, when the view model is built, and kept for its
     * whole life.
     */
    var firstLiveData = repository.dao().itemsOfType(0)
        private set
    var secondLiveData = repository.dao().itemsOfType(1)
        private set

    sealed class ViewModelEvent {
        object Done: ViewModelEvent()
    }

    val events: EventLiveData<ViewModelEvent> = EventLiveData()

    suspend fun restore(activity: Activity) {
        // The repository call runs on the IO dispatcher, so callers may start this from the main
        // thread.
        withContext(Dispatchers.IO) {
            repository.restore(activity)
        }
    }

    suspend fun remove(wave: Item) {
        withContext(Dispatchers.IO) {
            repository.remove(wave)
        }
    }

    suspend fun open(url: String, newTab: Boolean = false, fromCache: Boolean) {
        // The third argument is always false here; only newTab and fromCache come from the caller.
        repository.open(url, newTab, false, fromCache)
        // Done is sent only after open returns, so observers never see it for an open that threw.
        events.send(ViewModelEvent.Done)
    }

    // Reopens the start page, leaving the other open options at their defaults.
    suspend fun refresh() {
        repository.open(MainActivity.homePageUrl(getApplication()), fromCache = false)
        this.events.send(ViewModelEvent.Done)
    }

    suspend fun select(item: Item) {
        withContext(Dispatchers.IO) {
            repository.select(item.url())
        }
    }
}
