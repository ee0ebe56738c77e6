package webhistory

import android.webkit.WebBackForwardList
import navigation.WebNavigationState

/**
 * The navigation state read from a tab's back/forward list as its page loads.
 */
class HistoryProgressEvent(private val history: WebBackForwardList, val progress: Int) : WebNavigationState {
    /**
     * currentIndex is -1 for an empty list, so neither direction is possible then.
     */
    override fun canGoBack(): Boolean = history.currentIndex > 0

    /**
     * At index 2 of 4 there is a page ahead; at index 3 there is none.
     */
    override fun canGoForward(): Boolean = history.currentIndex + 1 < history.size
}
