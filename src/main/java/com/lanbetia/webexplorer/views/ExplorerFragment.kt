package com.lanbetia.webexplorer.views

import adblock.AllowList
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.preview.PreviewGenerator
import app.preview.launchFragmentPreview
import app.tabs2.TabRepository
import app.ui.binding.FragmentExplorerBinding
import app.utils.WebStorage2
import blocking.applyUserAgent
import chrome.ExplorerDownloadListener
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.util.PermissionHelper
import com.lanbetia.webexplorer.web2.BrowserListener
import com.lanbetia.webexplorer.web2.BrowserViewModel
import com.lanbetia.webexplorer.web2.BrowserViewModel.BrowserEvent
import com.lanbetia.webexplorer.web2.BrowserViewStates
import com.lanbetia.webexplorer.web2.BrowserWebViewClient
import com.lanbetia.webexplorer.web2.MainActivity
import com.lanbetia.webexplorer.web2.ExplorerChromeClient
import core.AppSessionManager
import core.StoragePermissions
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import webview.GridAdapter
import webview.GridModel

/**
 * One browser tab: its WebView with the page client and the chrome client, its own
 * BrowserViewModel, and the start page (the speed-dial grid) while the default homepage shows. It
 * carries out the view model's events and reports its states to the activity, a BrowserListener.
 */
class ExplorerFragment : Fragment() {

    companion object {
        /**
         * The ids of the most recently selected tabs, newest first; MainActivity keeps it.
         */
        val recentTabIds: MutableList<String> = ArrayList()

        /**
         * @param state a WebView state to restore; without one the state saved under the tab id
         * is restored, else the URL loads (an empty URL shows the start page)
         */
        fun newInstance(tabId: String?, url: String?, showLoading: Boolean, state: Bundle?, isPrivate: Boolean): ExplorerFragment {
            val fragment = ExplorerFragment()
            val args = Bundle()
            args.putString("tabId", tabId)
            args.putString("url", url)
            args.putBoolean("showLoading", showLoading)
            args.putBundle("state", state)
            args.putBoolean("isPrivate", isPrivate)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var viewModel: BrowserViewModel
    lateinit var webClient: BrowserWebViewClient
    lateinit var userAgentProvider: UserAgentProvider
    private lateinit var chromeClient: ExplorerChromeClient
    /**
     * Non-null only from onCreateView to onDestroyView. Everything touching the view goes through
     * it, so calls outside that span do nothing.
     */
    private var binding: FragmentExplorerBinding? = null
    private var gridAdapter: GridAdapter? = null
    private var previewJob: Job? = null
    private var desktopMode = false
    private var adBlockEnabled = false

    /**
     * Off once the tab is closed, so its state is not written again.
     */
    var saveStateEnabled = true

    /**
     * A window.open message that this new tab's WebView answers once it exists.
     */
    var pendingMessage: Message? = null

    /**
     * A saved page shows customUrl, the page it was saved from, as its address.
     */
    var useCustomUrl = false
    var customUrl: String? = null

    /**
     * Empty when the fragment has no arguments or no tabId.
     */
    val tabId: String
        get() = arguments?.getString("tabId") ?: ""
    val isPrivateTab: Boolean
        get() = arguments?.getBoolean("isPrivate") ?: false
    val webView: WebView?
        get() = binding?.webView
    /**
     * With useCustomUrl set, customUrl is returned even when it is null.
     */
    val currentUrl: String?
        get() = if (useCustomUrl) customUrl else webView?.url
    val pageTitle: String?
        get() = webView?.title

    /**
     * True while the start page (or nothing yet) shows instead of the page.
     */
    val isWebViewHidden: Boolean
        get() = binding?.webView?.visibility != View.VISIBLE
    /**
     * Back also works from the start page while the WebView still holds a page; goBack then shows
     * that page again.
     */
    val canGoBack: Boolean
        get() = webView?.canGoBack() == true || (isWebViewHidden && webView?.url != null)
    val canGoForward: Boolean
        get() = webView?.canGoForward() == true

    /**
     * "Desktop mode" is content blocking on: the switch of BlockingViewHolder sets it, with the
     * user agent and the wide viewport (blocking.applyUserAgent).
     */
    val isDesktopMode: Boolean
        get() = desktopMode

    private val host: BrowserListener?
        get() = activity as? BrowserListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model outlives a recreation of the view.
        viewModel = ViewModelProvider(this).get(BrowserViewModel::class.java)
        viewModel.selectTab(tabId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentExplorerBinding>(inflater, R.layout.fragment_explorer, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set in onCreateView, which runs before this.
        val binding = binding!!
        val webView = binding.webView
        webClient = BrowserWebViewClient(this)
        chromeClient = ExplorerChromeClient(this)
        webView.webViewClient = webClient
        webView.webChromeClient = chromeClient
        webView.setDownloadListener(ExplorerDownloadListener(this))
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        // window.open reaches ExplorerChromeClient.onCreateWindow, which applies the popup rules.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = AppSessionManager.getInstance().isSafeBrowsingEnabled(requireContext())
        }
        // Read before any change, so the provider keeps the WebView's own mobile agent as its
        // base.
        userAgentProvider = UserAgentProvider(settings.userAgentString)
        // The WebView exists here, so the stored mode applies to it at once.
        setDesktopMode(AppSessionManager.getInstance().isDesktopMode(requireContext()))
        // The activity builds the long-press menu (MainActivity.onCreateContextMenu).
        registerForContextMenu(webView)

        val adapter = GridAdapter(this)
        gridAdapter = adapter
        binding.startPage.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.startPage.adapter = adapter

        // A view model kept across a recreation still holds its last event, which was carried out
        // already.
        var skipEvent = viewModel.eventsLiveData.value != null
        // LiveData hands its last value to a new observer at once; only that first delivery is
        // checked against the flag.
        viewModel.eventsLiveData.observe(viewLifecycleOwner) { event ->
            if (skipEvent) skipEvent = false else onBrowserEvent(event)
        }
        viewModel.browserStateLiveData.observe(viewLifecycleOwner) { reportBrowserState() }
        viewModel.loadingStateLiveData.observe(viewLifecycleOwner) { reportLoadingState(it) }
        loadFirstPage(webView)
    }

    /**
     * Order: a pending window.open message first, then a saved state (the argument, else the one
     * stored under the tab id), then the URL.
     */
    private fun loadFirstPage(webView: WebView) {
        val message = pendingMessage
        if (message != null) {
            // Cleared first, so a recreated view does not answer the same message twice.
            pendingMessage = null
            // The new window's page must show instead of the start page.
            showWebView()
            (message.obj as WebView.WebViewTransport).webView = webView
            message.sendToTarget()
            return
        }
        val state = arguments?.getBundle("state") ?: MainActivity.readTabBundle(tabId, requireContext())
        // restoreState returns null when the bundle holds no usable state; the tab then loads its
        // URL instead.
        if (state != null && webView.restoreState(state) != null) {
            showWebView()
            return
        }
        loadHomeOrUrl(arguments?.getString("url") ?: "")
    }

    override fun onResume() {
        super.onResume()
        // Applies a text size changed in the settings while the tab was open.
        webView?.settings?.textZoom = AppSessionManager.getInstance().getTextZoom(requireContext())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The tab's state is written whenever the system saves the fragment, as well as when the
        // activity asks.
        saveTabStateIfNeeded()
    }

    override fun onDestroyView() {
        chromeClient.attachFragment(null)
        // The WebView ends with the view. A recreated view gets a new one, filled again by
        // loadFirstPage.
        binding?.webView?.destroy()
        binding = null
        super.onDestroyView()
    }

    private fun onBrowserEvent(event: BrowserEvent) {
        when (event) {
            is BrowserEvent.SearchEvent -> {
                // The start page is hidden first, so the result does not load behind it.
                showWebView()
                webView?.loadUrl(event.query)
            }
            BrowserEvent.ClearPageEvent -> webView?.stopLoading()
            // The link opens in a background tab placed after this one.
            is BrowserEvent.OpenUrlEvent -> {
                val repository = TabRepository(requireContext())
                // lifecycleScope cancels the open if the fragment is destroyed first.
                lifecycleScope.launch { repository.openTab(event.url, tabId) }
            }
            is BrowserEvent.NewWindowEvent -> (activity as? MainActivity)?.openNewWindowFromMessage(event.message, isPrivateTab)
            is BrowserEvent.FileChooserEvent -> host?.onShowFileChooser(event.filePathCallback)
            is BrowserEvent.ShowViewEvent -> host?.onShowCustomView(event.view, event.callback)
            // Sent when the page leaves full screen: the tab returns to its page.
            is BrowserEvent.HideViewEvent -> host?.onHideCustomView()
            BrowserEvent.DismissMenuEvent -> activity?.closeContextMenu()
        }
    }

    private fun reportBrowserState() {
        // isUrlHidden comes from the view, not the view model; it is true while the start page
        // shows.
        host?.onBrowserViewStateChanged(viewModel.currentBrowserState().copy(isUrlHidden = isWebViewHidden), this)
    }

    private fun reportLoadingState(state: BrowserViewStates.LoadingViewState) {
        // Stop is offered only while a page loads.
        host?.onLoadingViewStateChanged(state.copy(isStoppable = state.isLoading), this)
    }

    private fun showStartPage() {
        binding?.webView?.visibility = View.GONE
        binding?.startPage?.visibility = View.VISIBLE
        refreshAdapter()
        reportBrowserState()
    }

    private fun showWebView() {
        // Returns when the page already shows, so no extra state report is sent.
        if (!isWebViewHidden) return
        binding?.startPage?.visibility = View.GONE
        binding?.webView?.visibility = View.VISIBLE
        reportBrowserState()
    }

    /**
     * Fills the start page with the speed-dial entries (prefs saved_url, in the order added). Safe
     * from any thread: the list is handed over on the main thread.
     */
    fun refreshAdapter() {
        val context = context ?: return
        val items = ArrayList<GridModel>()
        val saved = WebStorage2.getSavedItems(context)
        try {
            // An empty pref counts as no entries. A malformed one is logged, and only the entries
            // read before the error are kept.
            val json = if (saved.isEmpty()) JSONObject() else JSONObject(saved)
            for (key in json.keys()) {
                val item = json.getJSONObject(key)
                // The key is the entry's id; keys that are not whole numbers are skipped.
                items.add(GridModel(key.toIntOrNull() ?: continue, url = item.getString("url"), title = item.optString("title")))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The ids are sorted as numbers, so "10" comes after "9". Key order in JSONObject is not
        // fixed.
        items.sortBy { it.id }
        // With no view, nothing is posted.
        binding?.startPage?.post { gridAdapter?.submitList(items) }
    }

    /**
     * An empty URL (the default homepage) shows the start page.
     */
    fun loadHomeOrUrl(url: String) {
        if (url.isEmpty()) showStartPage() else loadUrl(url)
    }

    fun loadUrl(url: String) {
        viewModel.loadUrl(url)
    }

    /**
     * Opens the URL in a background tab.
     */
    fun openUrlInBackgroundTab(url: String) {
        viewModel.openUrlInNewTab(url)
    }

    fun goBack() {
        // From the start page, back returns to the page the WebView still holds instead of going
        // back in its history.
        if (isWebViewHidden && webView?.url != null) showWebView() else webView?.goBack()
    }

    fun goForward() {
        // The start page is hidden only when there is a page to go forward to.
        if (webView?.canGoForward() != true) return
        showWebView()
        webView?.goForward()
    }

    fun goHome() {
        loadHomeOrUrl(MainActivity.getHomePageUrl(requireContext()))
    }

    /**
     * Shows the page again before the address bar loads a typed address into it.
     */
    fun showPage() {
        showWebView()
    }

    fun reloadPage() {
        webView?.reload()
    }

    fun stopLoading() {
        webView?.stopLoading()
        // Progress is set to full by hand, as after a finished load.
        viewModel.setProgress(100)
    }

    /**
     * The activity calls this when the tab comes to the front, so the toolbar shows its states.
     */
    fun onResumeTab() {
        reportBrowserState()
        viewModel.loadingStateLiveData.value?.let { reportLoadingState(it) }
    }

    fun saveTabPreview() {
        // From the start page the whole fragment view is captured, not the hidden WebView.
        val view = (if (isWebViewHidden) binding?.root else webView) ?: return
        val context = context ?: return
        previewJob = launchFragmentPreview(view, previewJob, tabId, this, context, PreviewGenerator())
    }

    /**
     * Writes the WebView's state (history, scroll) to WEB_BUNDLE/<tabId>; private tabs keep none.
     */
    fun saveTabStateIfNeeded() {
        val webView = webView ?: return
        val context = context ?: return
        if (!saveStateEnabled || isPrivateTab) return
        val state = Bundle()
        webView.saveState(state)
        MainActivity.writeTabBundle(context, state, tabId)
    }

    fun hasView(): Any? = webView

    fun setDesktopMode(enabled: Boolean) {
        desktopMode = enabled
        // Before the view exists only the flag changes; onViewCreated then applies the stored
        // setting, not this flag.
        if (webView != null) applyUserAgent(enabled, this)
    }

    /**
     * As a page starts loading: blocking is off on a host of the allow list (switched off in the
     * site panel), on for any other host where the setting is on, and otherwise as the tab has it.
     */
    fun updateContentBlocking(url: String?) {
        val context = context ?: return
        val hostName = try {
            // A null url and addresses with no known protocol, such as about:blank, throw
            // MalformedURLException and change nothing.
            URL(url).host
        } catch (e: MalformedURLException) {
            return
        }
        if (AllowList.getAllowList(context).contains(hostName)) setDesktopMode(false)
        else if (AppSessionManager.getInstance().isDesktopMode(context)) setDesktopMode(true)
    }

    fun setAdBlockEnabled(enabled: Boolean) {
        adBlockEnabled = enabled
    }

    /**
     * Whether a download may start now: up to Android 10 it needs the storage permission.
     */
    fun canStartDownload(): Boolean =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || PermissionHelper.hasPermissions(StoragePermissions.PERMISSIONS, activity)

    /**
     * Asks for the storage permission, then starts the download it was kept for.
     */
    fun setPendingDownload(url: String, contentDisposition: String, mimetype: String, contentLength: Long, userAgent: String) {
        // A new code for each request, so the answer reaches this listener through
        // PermissionHelper.handleResult.
        val requestCode = PermissionHelper.nextRequestCode()
        val listener = object : PermissionHelper.PermissionListener {
            // A permission granted already starts the download at once, as a fresh grant does.
            override fun onAlreadyGranted(requestCode: Int) = onGranted(requestCode)

            override fun onGranted(requestCode: Int) {
                ExplorerDownloadListener(this@ExplorerFragment).onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            }

            // A refusal drops the download.
            override fun onDenied(requestCode: Int) {}
        }
        // An empty rationale asks without explaining first.
        PermissionHelper(activity, listener, "", requestCode).requestPermissions(StoragePermissions.PERMISSIONS, requestCode)
    }

    /**
     * The WebView's own user agent, or for desktop mode the same without its Android device part
     * and its "Mobile" token.
     */
    class UserAgentProvider(private val defaultUserAgent: String) {
        /**
         * Example: "Mozilla/5.0 (Linux; Android 13; K) AppleWebKit/537.36 Mobile Safari/537.36"
         * becomes "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Safari/537.36".
         */
        fun getUserAgent(desktop: Boolean): String =
            if (!desktop) defaultUserAgent
            else defaultUserAgent.replace(Regex("\\([^)]*Android[^)]*\\)"), "(X11; Linux x86_64)").replace(" Mobile", "")
    }
}
