package com.lanbetia.webexplorer.web2

import android.os.Bundle
import app.utils.AppUtils
import app.utils.BadgeBitmap
import androidx.core.content.ContextCompat
import com.lanbetia.webexplorer.R
import data.Repository
import data.Tab
import data.TabEvent
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity {
    /**
     * Old tabs are cleared before restoring so the bundle's tabs are not added on top of whatever
     * the tab host already holds.
     */
    private suspend fun reopenTabs(state: Bundle, repository: Repository) = withContext(Dispatchers.IO) {
        repository.tabHost().clearTabs()
        restoreStateFromBundle(state, repository)
    }

    private suspend fun restoreWebViewTabs(webViewBundle: Bundle, repository: Repository) = withContext(Dispatchers.IO) {
        webViewBundle.keySet().forEach {
            if (it.startsWith("WEBVIEW_")) {
                val webTabBundle = webViewBundle.getBundle(it)
                // Private tabs are not restored
                if (webTabBundle?.getBoolean("isPrivateTab") == false) {
                    // A fresh id is generated rather than reused, and the same id links the stored
                    // Tab to the state given to restoreTab.
                    val id = UUID.randomUUID().toString()
                    val url = webTabBundle.getString("url")
                    val urlTitle = webTabBundle.getString("url_title")
                    // Each restored tab gets the next index after the last tab, or 0 when none
                    // exist; with two tabs already at 0 and 1 the next one gets 2.
                    val index = repository.tabHost().lastTab()?.let { tab ->
                        tab.index() + 1
                    } ?: 0
                    val tab = Tab(id, url, urlTitle, true, true, index)
                    repository.tabHost().localTabs(tab)
                    restoreTab(webTabBundle, id)
                }
            }
        }
        // Only when a current tab exists is it announced and the activity's observers attached;
        // the observers are set up on the main thread.
        repository.tabHost().currentTab()?.let {
            repository.tabHost().onTabEvent(TabEvent(tabId = it.id))
            withContext(Dispatchers.Main) {
                observeViewModelFromActivity()
            }
        }
    }

    private suspend fun initActivity() {
        moveSavedPagesToDownloads()
    }

    private suspend fun fetchSettings(result: Ref.ObjectRef<Any?>) {
        result.element = viewModel.fetchSettings()
    }

    private fun applyFindInPage(data: Ref.ObjectRef<Any?>) {
        selectTabFromActivity(data.element as Tab)
        clearBrowsingDataAction()
    }

    /**
     * The count is read off the main thread, and the badge bitmap is set on the main thread
     * afterwards.
     */
    private suspend fun countTabs() {
        val newCount = Repository(this).tabHost().tabs().size
        withContext(Dispatchers.Main) {
            val tabsMenuItem = binding.bottomBar.tabsButton
            tabsMenuItem.setImageBitmap(BadgeBitmap.createBadge(newCount, AppUtils.dpToPx(24F), AppUtils.dpToPx(24F),
                ContextCompat.getColor(this@MainActivity, R.color.white), AppUtils.dpToPx(2.5F)))
        }
    }
}
