package app.tabs2

/**
 * Opens tabs: addTab stores a tab under the given id, createTab makes a new id and returns it.
 */
interface RequestHelper {
    suspend fun addTab(tabId: String, url: String, skipHome: Boolean, isRestoreState: Boolean, isPrivate: Boolean)

    /**
     * The returned string is the id the new tab is stored under.
     */
    suspend fun createTab(url: String, skipHome: Boolean, isRestoreState: Boolean, isPrivate: Boolean): String
}
