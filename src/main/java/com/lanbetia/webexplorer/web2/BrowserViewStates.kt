package com.lanbetia.webexplorer.web2

/**
 * A tab's view states: what its page allows (back, forward, a hidden URL) and how its load goes.
 * BrowserViewModel keeps them, and ExplorerFragment reports them to the activity.
 */
object BrowserViewStates {
    /**
     * All defaults describe an idle tab: no load running, progress 0 and no trackers counted.
     */
    data class LoadingViewState(
        val isStoppable: Boolean = false,
        val isLoading: Boolean = false,
        val progress: Int = 0,
        val trackersCount: Int = 0
    )
    /**
     * The defaults fit a tab before any page: tabs, fire and menu buttons shown, mode change and
     * reporting allowed, everything else off.
     */
    data class BrowserViewState(
        val isUrlHidden: Boolean = false,
        val browserShowing: Boolean = false,
        val isFullScreen: Boolean = false,
        val isHomePage: Boolean = false,
        val isDesktopBrowsingMode: Boolean = false,
        val canChangeBrowsingMode: Boolean = true,
        val showPrivacyGrade: Boolean = false,
        val showClearButton: Boolean = false,
        val showTabsButton: Boolean = true,
        val showFireButton: Boolean = true,
        val showMenuButton: Boolean = true,
        val canSharePage: Boolean = false,
        val canAddBookmarks: Boolean = false,
        val canGoBack: Boolean = false,
        val canGoForward: Boolean = false,
        val canReportSite: Boolean = true,
        val addToHomeEnabled: Boolean = false,
        val addToHomeVisible: Boolean = false
    )
}
