package navigation

/**
 * Whether the tab's history allows going back or forward.
 */
interface WebNavigationState {
    fun canGoBack(): Boolean

    fun canGoForward(): Boolean
}
