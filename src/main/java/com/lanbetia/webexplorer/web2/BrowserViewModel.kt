/*
 * Keeps the state of one browser tab for a WebView screen and hands it to the UI as LiveData:
 * navigation flags, loading progress with a tracker count, site data, and one-shot events. WebView
 * callbacks call its methods, which update these streams or post events such as new window, file
 * chooser or custom view for an observer to act on. URLs and titles are also written to a tab
 * repository under tabId. selectTab must run before any repository call.
 */
package com.lanbetia.webexplorer.web2

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import animations.UriUtils
import navigation.WebNavigationState
import app.tabs2.TabRepository as Repository
import com.lanbetia.webexplorer.web2.BrowserViewStates.BrowserViewState
import com.lanbetia.webexplorer.web2.BrowserViewStates.LoadingViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrowserViewModel(private val application: Application) : AndroidViewModel(application) {
    /**
     * Read by every repository call, so using one before selectTab throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tabId: String
    private val repository = Repository(application)
    /**
     * Starts with a default value so the non-null reads in currentBrowserState never meet an empty
     * LiveData.
     */
    private val browserState = MutableLiveData<BrowserViewState>().apply { value = BrowserViewState() }
    private val loadingState = MutableLiveData<LoadingViewState>().apply { value = LoadingViewState() }
    private val events = MutableLiveData<BrowserEvent>()
    private val siteData = MutableLiveData<SiteData>().apply { value = SiteData() }
    val browserStateLiveData: MutableLiveData<BrowserViewState>
        get() = browserState
    val eventsLiveData: MutableLiveData<BrowserEvent>
        get() = events
    val loadingStateLiveData: MutableLiveData<LoadingViewState>
        get() = loadingState
    val siteDataLiveData: MutableLiveData<SiteData>
        get() = siteData
    /**
     * ClearPageEvent is posted at once, and SearchEvent only after the tab row is updated, so
     * observers see the clear first.
     */
    fun loadUrl(url: String) {
        eventsLiveData.value = BrowserEvent.ClearPageEvent
        viewModelScope.launch {
            recordTabUrl(url)
        }
    }
    /**
     * Runs in viewModelScope on the main dispatcher, which lets it set the LiveData value directly
     * after the repository suspend call.
     */
    private suspend fun recordTabUrl(url: String) {
        repository.updateTabAsync(tabId, url, "")
        eventsLiveData.value = BrowserEvent.SearchEvent(url)
    }
    /**
     * Does nothing when no tab with this id exists.
     */
    private suspend fun removeTab() {
        repository.getTabById(tabId)?.let {
            repository.removeTab(it)
        }
    }
    fun requestNewWindow(message: Message, isUserGesture: Boolean) {
        events.value = BrowserEvent.NewWindowEvent(message, isUserGesture)
    }
    fun setProgress(progress: Int) {
        // Progress 99 gives isLoading true and progress 100 gives false; trackersCount is carried
        // over by copy.
        loadingState.value = loadingState.value!!.copy(isLoading = progress < 100, progress = progress)
    }
    fun stopLoading() {
        // Only resets the tracker count, leaving isLoading and progress unchanged.
        loadingState.value = loadingState.value?.copy(trackersCount = 0)
    }
    suspend fun persistUrl(url: String) {
        // Runs the update on the IO dispatcher and suspends the caller until it ends.
        withContext(Dispatchers.IO) { repository.updateTabAsync(tabId, url, "") }
    }
    fun showFileChooser(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams) {
        events.value = BrowserEvent.FileChooserEvent(filePathCallback, fileChooserParams)
    }
    fun incrementTrackersCount() {
        // May be called off the main thread: the count is read and set on the main thread, so each
        // increment builds on the one before.
        viewModelScope.launch {
            loadingState.value = loadingState.value!!.copy(trackersCount = loadingState.value!!.trackersCount + 1)
        }
    }
    fun updatePreview(tabId: String, previewFile: String) {
        repository.updatePreview(tabId, previewFile)
    }

    /**
     * Both values are set in turn, so an active observer gets ClearPageEvent and then
     * OpenUrlEvent, while an inactive one only gets the last.
     */
    fun openUrlInNewTab(url: String) {
        events.value = BrowserEvent.ClearPageEvent
        events.value = BrowserEvent.OpenUrlEvent(url)
    }

    fun setFavicon(bitmap: Bitmap?) {
        siteData.value = siteData.value?.copy(bitmap = bitmap)
    }

    fun updateNavigation(list: WebBackForwardList) {
        // If the current entry repeats the previous URL, that entry is skipped: at index 1 with a
        // duplicate, 1 >= 2 is false. At index 2 in a list of 3, 3 < 3 gives canGoForward false.
        browserStateLiveData.value = currentBrowserState().copy(
            canGoBack = list.currentIndex >= if (isSameUrlAsPrevious(list)) 2 else 1,
            canGoForward = list.currentIndex + 1 < list.size
        )
        // Replaces url, title and favicon with those of the current history entry, or leaves them
        // as they are when there is none.
        list.currentItem?.let { siteData.value = siteData.value?.copy(url = it.url, title = it.title, bitmap = it.favicon) }
    }

    /**
     * Compares original URLs through UriUtils.isSameUrl, and returns false at index 0 or when a
     * lookup yields null.
     */
    private fun isSameUrlAsPrevious(list: WebBackForwardList): Boolean =
        list.currentIndex >= 1 && Uri.parse(list.currentItem?.originalUrl)?.let {
            Uri.parse(list.getItemAtIndex(list.currentIndex - 1)?.originalUrl)?.let { previousItem ->
                UriUtils.isSameUrl(it, previousItem)
            }
        } ?: false

    fun dismissMenu() {
        eventsLiveData.value = BrowserEvent.DismissMenuEvent
    }
    fun closeTab() {
        // Runs in GlobalScope, so the removal continues even after this view model is cleared.
        GlobalScope.launch {
            removeTab()
        }
    }

    fun selectTab(tabId: String) {
        this.tabId = tabId
    }
    /**
     * Throws if the value was ever set to null.
     */
    fun currentBrowserState(): BrowserViewState = browserStateLiveData.value!!
    sealed class BrowserEvent {
        object DismissMenuEvent : BrowserEvent()
        class HideViewEvent : BrowserEvent()
        object ClearPageEvent : BrowserEvent()
        class OpenUrlEvent(val url: String) : BrowserEvent()
        class SearchEvent(val query: String) : BrowserEvent()
        class NewWindowEvent(val message: Message, val isUserGesture: Boolean) : BrowserEvent()
        class FileChooserEvent(
            val filePathCallback: ValueCallback<Array<Uri>>,
            val fileChooserParams: WebChromeClient.FileChooserParams
        ) : BrowserEvent()
        class ShowViewEvent(val view: View, val callback: WebChromeClient.CustomViewCallback) : BrowserEvent()
    }
    data class SiteData(
        val url: String = "",
        val title: String = "",
        val bitmap: Bitmap? = null
    )
    fun hideView() {
        events.value = BrowserEvent.HideViewEvent()
    }
    fun showView(view: View, callback: WebChromeClient.CustomViewCallback) {
        events.value = BrowserEvent.ShowViewEvent(view, callback)
    }

    /**
     * Takes the flags from the given navigation state rather than from a back-forward list,
     * overwriting whatever updateNavigation set.
     */
    fun updateNavigationState(newWebNavigationState: WebNavigationState) {
        navigationState = newWebNavigationState
        browserStateLiveData.value =
            currentBrowserState().copy(
                canGoBack = newWebNavigationState.canGoBack(),
                canGoForward = newWebNavigationState.canGoForward()
            )
    }

    private var navigationState: WebNavigationState? = null

    fun clearTabData() {
        viewModelScope.launch {
            // Blanks both the URL and the title stored for this tab.
            repository.updateTabAsync(tabId, "", "")
        }
    }

    /**
     * Returns early without changes when the view, the title or the view's URL is null. The saved
     * title goes to both the repository and siteData, and siteData's url is left as it is.
     */
    fun onPageFinished(view: WebView?, title: String?) {
        view ?: return
        title ?: return
        val url = view.url ?: return
        viewModelScope.launch {
            repository.updateTabAsync(tabId, url, title)
        }
        siteData.value = siteData.value?.copy(title = title)
    }
}
