package com.lanbetia.webexplorer.web2

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.lanbetia.webexplorer.views.ExplorerFragment

/**
 * What a tab (ExplorerFragment) reports to the activity that hosts it.
 */
interface BrowserListener {
    /**
     * The fragment says which tab the state belongs to.
     */
    fun onBrowserViewStateChanged(browserViewState: BrowserViewStates.BrowserViewState, explorerFragment: ExplorerFragment)

    /**
     * Loading and progress state, reported per tab like the view state.
     */
    fun onLoadingViewStateChanged(loadingViewState: BrowserViewStates.LoadingViewState, explorerFragment: ExplorerFragment)

    /**
     * A page asks for files: the activity keeps the callback, starts request 100 and answers the
     * callback from its result.
     */
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>)

    /**
     * A page's full-screen view (video): the activity shows it until onHideCustomView, which
     * calls the callback.
     */
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)

    /**
     * Ends the full-screen view given to onShowCustomView.
     */
    fun onHideCustomView()
}
