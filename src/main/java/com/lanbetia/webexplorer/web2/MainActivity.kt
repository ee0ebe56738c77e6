/*
 * The main browser screen: it keeps one ExplorerFragment page per stored tab, shows the selected
 * one, and drives the top bar, bottom bar, find bar, URL editor and long-press menus from that
 * page. Tab data comes from MainViewModel LiveData. The selected tab goes through selectTab, which
 * shows its fragment or builds one with createExplorerFragment, and each new tab list redraws the
 * badge and drops fragments whose tabs are gone. Page events reach the bars through the
 * BrowserListener overrides, and only events from the shown fragment count. The companion stores
 * each tab's page state as a parceled Bundle file named by tab id, so a page can be rebuilt later.
 * The shared paused flag is set in onPause and onStop and cleared in onStart and onResume, and
 * while it is set, fragment transactions are skipped.
 */
package com.lanbetia.webexplorer.web2

import android.animation.LayoutTransition
import android.app.Activity
import android.app.ActivityOptions
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import adapter.UrlSuggestionAdapter
import bookmarks.Bookmark
import bookmarks.BookmarkSaver as SaveBookmarkThread
import app.tabs.BrowsingDataUtils
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.activity.BaseActivity
import com.lanbetia.webexplorer.activity.BrokenSiteActivity
import com.lanbetia.webexplorer.activity.DownloadActivity
import com.lanbetia.webexplorer.activity.HistoryActivity
import com.lanbetia.webexplorer.activity.SavedPagesActivity
import com.lanbetia.webexplorer.activity.SettingsActivity
import com.lanbetia.webexplorer.activity.TabsActivity
import com.lanbetia.webexplorer.application.ExplorerApplication
import com.lanbetia.webexplorer.database.AppDatabase
import com.lanbetia.webexplorer.java.SearchEngines
import com.lanbetia.webexplorer.util.PermissionHelper
import com.lanbetia.webexplorer.views.ExplorerFragment
import core.AppSessionManager
import core.DataUri
import core.StoragePermissions
import core.TabHost
import app.tabs2.TabRepository as Repository
import app.tabs2.TabEntity as Tab
import app.tabs2.TabSelectionEntity
import app.ui.binding.MainLayoutBinding
import app.jalremex.AddToHomeScreenDialog
import app.jalremex.ExitDialogFragment as ExitDialog
import image.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import menu.OptionsPopup
import shortcut.IconUtils
import app.shortcut.ShortcutCreator
import siteinfo.SiteInfoPopup
import com.lanbetia.webexplorer.rating.AppEnjoymentAppCreationObserver
import app.model.RecentEntry as SavedPage
import snapshot.SaveSnapshotThread
import suggestion.SuggestionViewModel
import browser.BrowserTab
import app.utils.AppUtils
import app.utils.BadgeBitmap
import app.utils.DownloadHelper
import app.utils.ExternalLinkHandler
import app.utils.WebStorage2
import app.utils.UrlUtils
import watcher.FragmentWatcher
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref

class MainActivity : BaseActivity(), TabHost, BrowserListener {

    /**
     * This state lives once per process, not once per activity instance, so a recreated activity
     * sees the last values of currentTabId, paused and searchTemplate.
     */
    companion object {
        private val TAG = MainActivity::class.java.canonicalName

        /**
         * Search URL prefix for the chosen engine. Callers append "%s" and pass the result to
         * UrlUtils.toFullUrl as the search template. onCreate reads it at once, and onStart reads
         * it again off the main thread.
         */
        var searchTemplate: String? = null

        /** The selected tab's private flag, set whenever a tab is selected. */
        @JvmField
        var isPrivateMode: Boolean = false

        /** Sent through LocalBroadcastManager when bookmarks change, so the suggestions reload. */
        const val BOOKMARKS_CHANGED = "com.lanbetia.webexplorer.BOOKMARKS_CHANGED"

        /**
         * Id of the tab whose fragment selectTab or createExplorerFragment last committed; only
         * this class can write it.
         */
        var currentTabId: String? = null
            private set

        /**
         * True from onPause or onStop until the next onStart or onResume. While it is true,
         * removeStaleFragments, removeFragments, selectTab and createExplorerFragment commit no
         * transaction.
         */
        var paused = false
            private set

        /**
         * Filled with every page fragment when settings open, and emptied again on the next
         * onStart.
         */
        val fragmentsToRestore: MutableList<ExplorerFragment> = ArrayList()

        val errorHandler: ErrorHandler? = null

        fun currentTabId() = currentTabId

        /** Pages may not open windows by themselves while the screen is in the background. */
        fun isNewWindowBlocked() = paused

        /**
         * The tab switcher closed a tab. Nothing is due while this screen is stopped: when it comes
         * back, its tabs observer drops the closed tab's page and the badge counts again.
         */
        fun resetSession() {}

        /**
         * Closing a tab takes the same handling as resetSession: nothing now, cleanup when the
         * screen returns.
         */
        fun onTabClosed() = resetSession()

        /**
         * A missing file is not an error. removeFragments calls this for each page it removes, so
         * the state of a closed tab is not read back later under the same id.
         */
        fun deleteTabBundle(context: Context, tabId: String) {
            val bundleDir = getBundleDir(context)
            val tabFile = File(bundleDir, tabId)
            if (tabFile.exists()) {
                tabFile.delete()
            }
        }

        /**
         * Reads the file whose name is tabId into memory, unmarshalls it into a Parcel and reads
         * the Bundle back. It returns null when no file exists or when a read or parse step throws
         * one of the caught exceptions, and callers then start the page without saved state.
         */
        fun readTabBundle(tabId: String?, context: Context): Bundle? {
            val bundleDir = getBundleDir(context)
            val file = File(bundleDir, tabId)
            if (!file.exists()) return null
            try {
                val fi = FileInputStream(file)
                val p = Parcel.obtain()
                // The channel gives the file length, so the buffer is sized for the whole file in
                // one read.
                val size = fi.channel.size().toInt()
                val buf = ByteArray(size)
                fi.read(buf, 0, size)
                p.unmarshall(buf, 0, size)
                // Reading starts at offset 0, where writeTabBundle put the Bundle.
                p.setDataPosition(0)
                val bundle = p.readBundle(ClassLoader.getSystemClassLoader())
                bundle?.putAll(bundle)
                return bundle
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * mkdir runs on every access, so the directory exists before any read or write. When the
         * folder already exists, it just returns false.
         */
        fun getBundleDir(context: Context): File {
            val dir = File(context.filesDir, "WEB_BUNDLE")
            dir.mkdir()
            return dir
        }

        /**
         * Maps the homepage setting to a URL. "default" and any unknown value give an empty
         * string, "blank" gives about:blank, and "custom" gives the stored custom URL. The
         * comparisons ignore case. Example: "Custom" with a stored "url" of "" falls through to
         * about:blank.
         */
        fun getHomePageUrl(context: Context): String {
            val homepageId = AppSessionManager.getInstance().getHomepage(context)
            if (homepageId.equals("default", true)) {
                return ""
            }
            if (!homepageId.equals("blank", true)) {
                if (!homepageId.equals("custom", true)) {
                    return ""
                }
                // The custom homepage is kept in its own preferences file, "custom_url", under the
                // key "url".
                val customUrlPreferences = context.getSharedPreferences("custom_url", Context.MODE_PRIVATE)
                val customUrl = customUrlPreferences.getString("url", "")
                if (!customUrl.isNullOrEmpty()) {
                    return customUrl
                }
            }
            return "about:blank"
        }

        /**
         * Writes the Bundle as raw Parcel bytes to the file named by tabId and replaces any
         * earlier file; readTabBundle reverses this. An IOException is only printed, so a failed
         * write leaves the tab without saved state and does not fail the caller.
         */
        fun writeTabBundle(context: Context, bundle: Bundle, tabId: String) {
            val bundleDir = getBundleDir(context)
            bundleDir.mkdir()
            val bundleFile = File(bundleDir, tabId)

            var fo: FileOutputStream? = null
            try {
                fo = FileOutputStream(bundleFile)
                val data = Parcel.obtain()
                data.writeBundle(bundle)
                fo.write(data.marshall())
                fo.flush()
                data.recycle()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs whether or not the write threw, so the stream is closed on each path.
                AppUtils.closeQuietly(fo)
            }
        }
    }

    /**
     * Set by DataBindingUtil.setContentView in onCreate. Every view access goes through it, so
     * nothing may touch it before onCreate runs.
     */
    lateinit var binding: MainLayoutBinding
    /**
     * The page shown to the user. Every menu, toolbar and navigation action reads it. It is null
     * before the first tab is shown and again after onDestroy.
     */
    var currentFragment: ExplorerFragment? = null
        private set
    private lateinit var viewModel: MainViewModel
    /**
     * WebView's pending upload callback. It is answered with a Uri array or null in
     * onActivityResult and then cleared, because WebView waits for that answer before it asks
     * again.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Used as the upload result when the picker returns RESULT_OK without an Intent.
     */
    private var pendingFileUrl: String? = null
    /**
     * Ad consent state from the User Messaging Platform. It is assigned in onCreate before
     * applyAdConsent reads it.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * A single instance, so resetFindInPage removes the same watcher that updateFindResult added.
     */
    private val findTextWatcher = FindTextWatcher()
    /**
     * Weak, so a dismissed popup can be collected. Loading changes update the popup through this
     * reference while it shows, and onPause dismisses and clears it.
     */
    private var popupRef: WeakReference<OptionsPopup?> = WeakReference(null)
    /**
     * The full-screen video view and its callback. Both are non-null only while a page's custom
     * view covers the window, and Back hides that view first.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Any BOOKMARKS_CHANGED broadcast rebuilds the URL suggestions. onCreate registers this
     * receiver and onDestroy unregisters it.
     */
    private val bookmarkUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshBookmarkSuggestions()
        }
    }

    /**
     * Handles the suggestion drop-down: inserting text only fills the editor, while opening loads
     * the URL in the current tab and closes the editor.
     */
    private val urlSuggestionListener = object : UrlSuggestionAdapter.Listener {
        override fun onInsertText(txt: String) {
            binding.topBar.fullScreenUrl.urlView.setText(txt)
        }

        override fun onOpenUrl(url: String) {
            val urlView = binding.topBar.fullScreenUrl.urlView
            urlView.setText(url)
            // trim with it <= ' ' drops leading and trailing spaces and control characters, as
            // Java's String.trim does.
            val formattedUrl = url.trim { it <= ' ' }
            val searchUrl = UrlUtils.toFullUrl(formattedUrl, true, searchTemplate + "%s")
            val fragment = currentFragmentOrNull()
            val webView: View? = fragment?.webView

            // The page view gets focus back after the load starts, and then the editor closes and
            // the keyboard hides.
            loadUrlInCurrentTab(searchUrl)
            webView?.requestFocus()
            closeFullScreenText(urlView)
        }
    }

    /**
     * Builds a new popup anchored at view on each call and keeps only a weak reference to it, so
     * load state changes can update it while it shows.
     */
    fun showOptionsMenu(view: View?) {
        val pm = OptionsPopup(this)
        pm.show(view)
        popupRef = WeakReference(pm)
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Full-screen video: the page's view covers the whole window until onHideCustomView. A second
     * view while one shows is turned down at once.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        // A black background fills any area the video does not cover.
        view.setBackgroundColor(Color.BLACK)
        (window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setFullScreen(true)
    }

    override fun onShowCustomViewWithOrientation(view: View, callback: WebChromeClient.CustomViewCallback, orientation: Int) {
        // The page's requested orientation is applied before the view is shown.
        requestedOrientation = orientation
        onShowCustomView(view, callback)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onReceivedTitle(title: String?, view: WebView?, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onProgressChanged(progress: Int, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onPageFinished(view: WebView?, url: String?, timeSeconds: Int, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onReceivedIcon(view: WebView?, bitmap: Bitmap?, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onCloseWindow() {
        TODO("Not yet implemented")
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?, tabIndex: Int) {
        TODO("Not yet implemented")
    }

    override fun onTabChanged(tabCount: Int, tab: BrowserTab?, newTabIndex: Int) {
        TODO("Not yet implemented")
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int) {
        TODO("Not yet implemented")
    }

    override fun onHideCustomView() {
        // When no custom view shows there is nothing to do, so a second call just returns.
        val view = customView ?: return
        (window.decorView as ViewGroup).removeView(view)
        customView = null
        // Full screen goes back to the user's setting instead of being turned off.
        setFullScreen(AppSessionManager.getInstance().isFullScreen(this))
        // WebView is told only after the view is gone. The callback is then dropped, so it is not
        // called twice.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    /**
     * A page's file upload: the picked file goes back to [filePathCallback] in onActivityResult
     * (request 100). A callback still waiting is answered with null first.
     */
    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>) {
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        // Request code 100 sends the result to the upload branch of onActivityResult.
        startActivityForResult(Intent.createChooser(contentIntent, null), 100)
    }

    override fun onImageLoadRequested(webView: WebView?, priority: Int, request: ImageLoader.Request?) {
        TODO("Not yet implemented")
    }

    override fun onToolbarOffsetChanged(offset: Int) {
        TODO("Not yet implemented")
    }

    override fun onAddView(view: View, tab: BrowserTab?) {
        TODO("Not yet implemented")
    }

    override fun onBrowserViewStateChanged(browserViewState: BrowserViewStates.BrowserViewState, explorerFragment: ExplorerFragment) {
        // Events from pages in background tabs are ignored, so only the shown tab moves the bars.
        if (isCurrentFragment(explorerFragment)) {
            if (browserViewState.canGoBack) {
                binding.bottomBar.backButton.alpha = 1F
            } else {
                binding.bottomBar.backButton.alpha = 0.5F
            }
            if (browserViewState.canGoForward) {
                binding.bottomBar.forwardButton.alpha = 1F
            } else {
                binding.bottomBar.forwardButton.alpha = 0.5F
            }
            // A hidden URL blanks the address text and also hides a security icon that is showing.
            binding.topBar.urlText.setText(if (browserViewState.isUrlHidden) "" else explorerFragment.currentUrl)
            if (binding.topBar.securityIcon.visibility == View.VISIBLE && browserViewState.isUrlHidden) {
                binding.topBar.securityIcon.visibility = View.GONE
            }
            // updateNavButtons reads canGoBack and canGoForward from the fragment again, so the
            // final alpha follows the fragment rather than the state object.
            updateNavButtons()
        }
    }

    override fun onLoadingViewStateChanged(loadingViewState: BrowserViewStates.LoadingViewState, explorerFragment: ExplorerFragment) {
        if (isCurrentFragment(explorerFragment)) {
            val popup = popupRef.get()

            // The bar shows while loading and takes the reported progress. When loading ends, the
            // options popup is told and refreshed, and the security icon is worked out again.
            binding.topBar.progressBar.visibility = if (loadingViewState.isLoading) View.VISIBLE else View.GONE
            binding.topBar.progressBar.progress = loadingViewState.progress

            if (loadingViewState.isLoading) {
                binding.topBar.progressBar.visibility = View.VISIBLE
            } else {
                binding.topBar.progressBar.visibility = View.GONE
                popup?.setLoading(false)
                popup?.refresh()
                try {
                    // Reading webClient can throw UninitializedPropertyAccessException before the
                    // fragment has set it up. The icon is then left as it was.
                    updateSecurityIcon(currentFragment?.webClient?.securityState)
                } catch (_: UninitializedPropertyAccessException) {}
            }
            // The stop action in the popup follows each loading change, whether or not loading has
            // ended.
            popup?.setStoppable(loadingViewState.isStoppable)
        }
    }

    /**
     * Builds the long-press menu for a WebView hit. Unknown and edit-text hits get no menu.
     * Otherwise the browsercontext menu is inflated with only the group that matches the hit type
     * visible, and each item's action is bound to the hit's extra: a link, image URL, phone
     * number, e-mail or address.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (view !is WebView) return
        val result = view.hitTestResult ?: return
        val type = result.type

        if (type == WebView.HitTestResult.UNKNOWN_TYPE) return
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) return

        menuInflater.inflate(R.menu.browsercontext, menu)
        // Without extra there is nothing to act on, and the menu keeps the groups as inflated.
        val url = result.extra ?: return

        menu.setGroupVisible(R.id.PHONE_MENU, type == WebView.HitTestResult.PHONE_TYPE)
        menu.setGroupVisible(R.id.EMAIL_MENU, type == WebView.HitTestResult.EMAIL_TYPE)
        menu.setGroupVisible(R.id.GEO_MENU, type == WebView.HitTestResult.GEO_TYPE)
        // An image inside a link has SRC_IMAGE_ANCHOR_TYPE, so both the image group and the link
        // group show.
        menu.setGroupVisible(R.id.IMAGE_MENU, type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
        menu.setGroupVisible(R.id.ANCHOR_MENU, type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)

        if (type == WebView.HitTestResult.PHONE_TYPE) {
            // The title and the contact form get the decoded number, while the dial Uri uses extra
            // as given.
            menu.setHeaderTitle(Uri.decode(url))
            val callIntent = menu.findItem(R.id.dial_context_menu_id)
            callIntent.intent = Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val addIntent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(url))
            // CONTENT_ITEM_TYPE with ACTION_INSERT_OR_EDIT lets the contacts app add the number to
            // an existing contact or to a new one.
            addIntent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            addIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val addContactMenu = menu.findItem(R.id.add_contact_context_menu_id)
            addContactMenu.intent = addIntent

            val copy = menu.findItem(R.id.copy_phone_context_menu_id)
            copy.setOnMenuItemClickListener(CopyTextMenuListener(url))
        } else if (type == WebView.HitTestResult.GEO_TYPE) {
            menu.setHeaderTitle(url)
            val mapMenu = menu.findItem(R.id.map_context_menu_id)
            // The address is URL-encoded into a geo:0,0?q= query, which asks a maps app to search
            // for it instead of going to a fixed point.
            mapMenu.intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + URLEncoder.encode(url))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val copyMenu = menu.findItem(R.id.copy_geo_context_menu_id)
            copyMenu.setOnMenuItemClickListener(CopyTextMenuListener(url))
        } else if (type == WebView.HitTestResult.EMAIL_TYPE) {
            menu.setHeaderTitle(url)
            val menuEmailItem = menu.findItem(R.id.email_context_menu_id)
            menuEmailItem.intent = Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_MAILTO + url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val mailItem = menu.findItem(R.id.copy_mail_context_menu_id)
            mailItem.setOnMenuItemClickListener(CopyTextMenuListener(url))
        } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
            val menuShareItem = menu.findItem(R.id.share_link_context_menu_id)
            menuShareItem.isVisible = type == WebView.HitTestResult.IMAGE_TYPE
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                menu.setHeaderTitle(url)
                // Sharing an image shares its URL as text, not the image bytes.
                menuShareItem.setOnMenuItemClickListener { item -> shareImage(this, url, item) }
            }

            val menuOpenImage = menu.findItem(R.id.view_image_context_menu_id)
            menuOpenImage.setOnMenuItemClickListener { item -> openImageInTab(this, url, item) }
            val downloadItem = menu.findItem(R.id.download_context_menu_id)
            downloadItem.setOnMenuItemClickListener(DownloadMenuListener(this, url))
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(url)

            // canOpenMoreTabs caps tabs at 60, so with 60 stored tabs the new-tab item is hidden.
            val canOpenTabs = canOpenMoreTabs()
            val newTabItem = menu.findItem(R.id.open_newtab_context_menu_id)
            val newTabItemBack = menu.findItem(R.id.open_new_background_tab)
            newTabItem.isVisible = canOpenTabs
            // The background-tab item shows only when the current tab is not private, but its
            // listener is set only when the tab cap allows.
            newTabItemBack.isVisible = currentFragment != null && !currentFragment!!.isPrivateTab
            if (canOpenTabs) {
                newTabItem.setOnMenuItemClickListener { item -> onOpenInNewTabMenu(this, url, item) }
                newTabItemBack.setOnMenuItemClickListener { item -> openLinkInBackgroundTab(this, url, item) }
            }
            menu.setHeaderTitle(url)

            val openLinkItem = menu.findItem(R.id.open_context_menu_id)
            openLinkItem.setOnMenuItemClickListener { item -> openLinkInCurrentTab(this, view, url, item) }

            val copyLinkItem = menu.findItem(R.id.copy_link_context_menu_id)
            copyLinkItem.setOnMenuItemClickListener { item -> copyLinkToClipboard(this, url, item) }

            val saveLinkItem = menu.findItem(R.id.save_link_context_menu_id)
            saveLinkItem.setOnMenuItemClickListener { item -> saveLinkAsFile(this, url, item) }

            // The new-tab item is set up a second time here. Its title follows the
            // open-in-background setting, and this listener replaces the one set above.
            val canOpenTab = canOpenMoreTabs()
            val newPopupItem = menu.findItem(R.id.open_newtab_context_menu_id)
            val titleResId = if (AppSessionManager.getInstance().opensLinksInBackground(this)) R.string.contextmenu_openlink_newwindow_background else R.string.contextmenu_openlink_newwindow

            newPopupItem.setTitle(titleResId)
            newPopupItem.isVisible = canOpenTab
            if (canOpenTab) {
                newPopupItem.setOnMenuItemClickListener { item -> openLinkInNewWindow(this, url, view, item) }
            }
            val shareItem = menu.findItem(R.id.share_link_context_menu_id)
            // Sharing is always offered for links and shares the URL as plain text.
            shareItem.isVisible = true
            shareItem.setOnMenuItemClickListener { item -> shareLink(this, url, item) }

            val menuOpenImage = menu.findItem(R.id.view_image_context_menu_id)
            // View loads this hit's extra in the current tab, in place of the page.
            menuOpenImage.setOnMenuItemClickListener { item -> loadLinkFromMenu(this, url, item) }
            val downloadItem = menu.findItem(R.id.download_context_menu_id)
            downloadItem.setOnMenuItemClickListener(DownloadMenuListener(this, url))
        }
    }

    /**
     * Colors the status bar, the action bar and the progress bar background. Private tabs get a
     * fixed color from getToolbarColor, and other tabs get the stored color_code or its default.
     */
    private fun applyTheme(isIncognito: Boolean) {
        AppUtils.applyStatusBarColor(this, isIncognito)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor(getToolbarColor(isIncognito))))

        binding.topBar.progressBar.background = ColorDrawable(Color.parseColor(getToolbarColor(isIncognito)))
    }

    fun currentFragmentOrNull(): ExplorerFragment? = currentFragment

    /**
     * Searches the page on each text change, but an empty term starts no search. When the field
     * empties, afterTextChanged clears the match count.
     */
    inner class FindTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            val searchTerm = text.toString()
            if (searchTerm.isNotEmpty()) {
                // findAllAsync sends its results to the FindListener set by setFindListener.
                currentFragmentOrNull()?.webView?.findAllAsync(searchTerm)
            }
        }

        override fun afterTextChanged(s: Editable) {
            val length = s.toString().length
            if (length == 0) {
                binding.topBar.findBar.matchCount.text = ""
            }
        }
    }

    /**
     * Copies its fixed text to the clipboard and returns true, so the menu treats the click as
     * handled.
     */
    private inner class CopyTextMenuListener(private val text: CharSequence) : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            copyText(text)
            return true
        }
    }

    /**
     * Saves the long-pressed resource. data: URIs are decoded and written directly into the app's
     * external downloads directory. Every other URL goes through DownloadHelper after the storage
     * permission check.
     */
    inner class DownloadMenuListener(val activity: Activity, val url: String) : MenuItem.OnMenuItemClickListener {

        @Throws(IOException::class)
        private fun createDownloadFile(dataUri: DataUri): File? {
            val downloadDir = this@MainActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val ts = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-", Locale.US).format(Date())
            val mimeType = dataUri.mimeType
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            return File.createTempFile(ts, "." + (extension ?: "dat"), downloadDir)
        }

        /**
         * Writes the decoded bytes, then registers the file with DownloadManager as a completed
         * download. The activity title is the description, the file is not media-scanned, and a
         * notification is shown. An IOException stops the save quietly, and the stream is closed
         * in finally.
         */
        private fun saveDataUri() {
            var fos: FileOutputStream? = null
            try {
                val dataUri = DataUri(url)
                val file = createDownloadFile(dataUri)
                fos = FileOutputStream(file)
                fos.write(dataUri.bytes)

                val downloadManager = this@MainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.addCompletedDownload(
                    file?.name,
                    this@MainActivity.title.toString(),
                    false,
                    dataUri.mimeType,
                    file?.absolutePath,
                    dataUri.bytes.size.toLong(),
                    true
                )
            } catch (_: IOException) {
            } finally {
                try {
                    fos?.close()
                } catch (_: IOException) {}
            }
        }

        /**
         * Returns true on every path, so the menu treats the click as handled.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            if (DataUri.isDataUri(url)) {
                saveDataUri()
            } else {
                // Each request gets its own code, so PermissionHelper.handleResult sends the
                // answer to this listener.
                val requestCode = PermissionHelper.nextRequestCode()
                val storagePermissionListener = object : PermissionHelper.PermissionListener {
                    override fun onAlreadyGranted(requestCode: Int) {
                        // guessFileName gets no Content-Disposition, only the URL and the MIME
                        // type taken from it, so the file name comes from the URL.
                        DownloadHelper(activity).startDownload(url, URLUtil.guessFileName(url, null, AppUtils.getMimeType(url)), null, null)
                    }

                    override fun onGranted(requestCode: Int) {
                        DownloadHelper(activity).startDownload(url, URLUtil.guessFileName(url, null, AppUtils.getMimeType(url)), null, null)
                    }

                    override fun onDenied(requestCode: Int) {
                        val toast = Toast.makeText(
                            activity,
                            activity.getString(R.string.download_no_sdcard_dlg_msg),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
                // Above Android 10 the public Downloads folder takes no storage permission.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    storagePermissionListener.onAlreadyGranted(requestCode)
                    return true
                }
                val message = activity.getString(R.string.download_no_sdcard_dlg_msg)
                val permissionHelper = PermissionHelper(activity, storagePermissionListener, message, requestCode)
                permissionHelper.requestPermissions(StoragePermissions.PERMISSIONS, requestCode)
            }
            return true
        }
    }

    /**
     * The new tab takes the current tab's private flag, so a link opened from a private tab stays
     * private. A current fragment must exist.
     */
    private fun onOpenInNewTabMenu(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        openUrlInNewTab(url, mainActivity.currentFragment!!.isPrivateTab)
        return true
    }

    /**
     * Prefers the absolute href from requestFocusNodeHref and falls back to the hit's extra when
     * there is none or no WebView.
     */
    private fun openLinkInBackgroundTab(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        val webView = currentFragment?.webView
        if (webView == null) {
            openInBackgroundTab(url)
        } else {
            val absoluteUrl = getLinkUrl(webView)
            if (absoluteUrl != null) {
                openInBackgroundTab(absoluteUrl)
            } else {
                openInBackgroundTab(url)
            }
        }
        return true
    }

    /**
     * Loads the image URL in the current tab, in place of the page.
     */
    private fun openImageInTab(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        currentFragment?.loadUrl(url)
        return true
    }

    /**
     * Uses the absolute URL of the focused link in the long-pressed view when it has one,
     * otherwise the hit's extra.
     */
    private fun openLinkInCurrentTab(mainActivity: MainActivity, webView: WebView, url: String, item: MenuItem): Boolean {
        val currentWebView = currentFragment?.webView
        val absoluteUrl = getLinkUrl(webView)
        if (currentWebView != null && absoluteUrl != null) {
            currentFragment?.loadUrl(absoluteUrl)
        } else {
            currentFragment?.loadUrl(url)
        }
        return true
    }

    private fun copyLinkToClipboard(activity: MainActivity, url: String, item: MenuItem): Boolean {
        val clipboard = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url))
        return true
    }

    /**
     * Same path as the Download item, including data: URIs and the storage permission check.
     */
    private fun saveLinkAsFile(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        DownloadMenuListener(mainActivity, url).onMenuItemClick(item)
        return true
    }

    /**
     * Follows the open-in-background setting. With it, the current fragment opens the link behind.
     * Without it, a new tab opens in front with the current tab's private flag, using the absolute
     * href when one is found.
     */
    private fun openLinkInNewWindow(mainActivity: MainActivity, url: String, webView: WebView, item: MenuItem): Boolean {
        if (AppSessionManager.getInstance().opensLinksInBackground(mainActivity)) {
            currentFragment?.openUrlInBackgroundTab(url)
        } else {
            val currentWebView = currentFragment?.webView
            val absoluteUrl = getLinkUrl(webView)
            if (currentWebView != null && absoluteUrl != null) {
                openUrlInNewTab(absoluteUrl, mainActivity.currentFragment!!.isPrivateTab)
            } else {
                openUrlInNewTab(url, mainActivity.currentFragment!!.isPrivateTab)
            }
        }
        return true
    }

    /**
     * A null tab list, before the first load arrives, also blocks new tabs. Example: 59 tabs allow
     * one more, 60 do not.
     */
    private fun canOpenMoreTabs(): Boolean {
        val tabs = viewModel.tabs.value
        return tabs != null && tabs.size < 60
    }

    private fun shareLink(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        AppUtils.shareText(mainActivity, url)
        return true
    }

    private fun loadLinkFromMenu(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        currentFragment?.loadUrl(url)
        return true
    }

    private fun shareImage(mainActivity: MainActivity, url: String, item: MenuItem): Boolean {
        AppUtils.shareText(mainActivity, url)
        return true
    }

    /**
     * Starts observing the selected tab, the tab list and the find state. The restore paths call
     * it after their tabs are in place, so the first selection can find a fragment or a state file
     * for its tab.
     */
    private fun bindViewModel() {
        viewModel.currentTab.observe(this) { tab ->
            onTabSelected(this, tab)
        }
        viewModel.tabs.observe(this) { tabs ->
            onFragmentsLoaded(this, tabs)
        }
        viewModel.findInPageState.observe(this) { state ->
            onFindStateChanged(this, state)
        }
    }

    /**
     * A null current tab with no tabs left opens a new non-private tab on the homepage, so the
     * browser never shows an empty screen. A closed selected tab also gives null for a moment,
     * before the repository selects the next tab: then nothing opens.
     */
    private fun onTabSelected(mainActivity: MainActivity, tab: Tab?) {
        if (tab != null) {
            selectTab(tab)
        } else lifecycleScope.launch {
            if (viewModel.hasNoTabs())
                openUrlInNewTab(getHomePageUrl(mainActivity), false)
        }
    }

    private fun onFragmentsLoaded(
        mainActivity: MainActivity,
        tabs: List<Tab>?
    ) {
        // Each new tab list redraws the badge, then drops the pages of tabs that are no longer in
        // it.
        updateTabCount()
        removeStaleFragments(tabs)
    }

    private fun onFindStateChanged(
        mainActivity: MainActivity,
        state: MainViewModel.FindInPageViewState
    ) {
        if (state.isFindInPageMode) {
            updateFindResult(state)
        } else {
            resetFindInPage()
        }
    }

    private fun copyText(text: CharSequence) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    private fun updateFindResult(state: MainViewModel.FindInPageViewState) {
        // The count always shows, as in "2 of 5" for the second of five matches. Only when
        // showInput is set does the URL bar give way to the find bar.
        val result = getString(R.string.find_in_page_result, state.activeMatch, state.totalMatches)
        binding.topBar.findBar.matchCount.text = result
        if (!state.showInput) {
            return
        }

        // Layout transitions are off while the bars swap, so the change is not animated. They are
        // turned back on at the end.
        binding.mainContainer.layoutTransition = null
        binding.topBar.findBar.findContainer.visibility = View.VISIBLE
        binding.topBar.urlBar.visibility = View.GONE

        binding.topBar.findBar.text.addTextChangedListener(findTextWatcher)
        // setText after the watcher is attached starts a search for the restored term at once.
        binding.topBar.findBar.text.setText(state.searchTerm)
        setFindListener(binding.topBar.findBar.text)
        binding.mainContainer.layoutTransition = LayoutTransition()
    }

    /**
     * Returns the top bar to its URL state. The watcher comes off before the text is cleared, so
     * clearing starts no search. The page's highlights are then removed.
     */
    private fun resetFindInPage() {
        binding.mainContainer.layoutTransition = null
        binding.topBar.findBar.text.removeTextChangedListener(findTextWatcher)
        binding.topBar.findBar.text.setText("")
        binding.topBar.findBar.matchCount.text = ""
        binding.topBar.findBar.findContainer.visibility = View.GONE
        binding.topBar.urlBar.visibility = View.VISIBLE
        binding.topBar.actionButtons.visibility = View.VISIBLE
        currentFragment?.webView?.clearMatches()
        binding.mainContainer.layoutTransition = LayoutTransition()
    }

    private fun removeStaleFragments(tabs: List<Tab>?) {
        if (tabs == null || paused) {
            return
        }

        // Page fragments whose tab id appears in no tab of the list. Example: tabs a and b with
        // fragments a, b and c leave only c to remove.
        val activeFragments = supportFragmentManager.fragments
            .filterIsInstance<ExplorerFragment>()
            .filter { f -> tabs.none { tab -> tab.tabId == f.tabId } }

        if (activeFragments.isNotEmpty()) {
            removeFragments(activeFragments)
        }
    }

    /**
     * Feeds WebView's match results back into findInPageState. Ordinals are zero-based, so they
     * become one-based: the third of seven matches shows as 3 of 7, and no matches shows 0 of 0.
     * Results are ignored once the find field is empty.
     */
    private fun setFindListener(edtFindInPage: EditText) {
        currentFragment?.webView?.setFindListener(WebView.FindListener { activeMatchOrdinal, numberOfMatches, isDoneCounting ->
            if (edtFindInPage.text.toString().isEmpty()) {
                return@FindListener
            }

            val current = if (numberOfMatches == 0) 0 else activeMatchOrdinal + 1
            viewModel.findInPageState.value = viewModel.findInPageState.value?.copy(
                activeMatch = current,
                searchTerm = edtFindInPage.text.toString(),
                totalMatches = numberOfMatches,
                showInput = false
            )
        })
    }

    /**
     * Takes the one-time saved WebView state and deletes its file at once, so the state is applied
     * only once. With no saved state, binding starts right away; otherwise the tabs are rebuilt
     * first.
     */
    private fun restoreSavedState() {
        val saved = WebStorage2.loadBundle("WEBVIEW_SAVED_STATE", this)
        WebStorage2.deleteFile(this, "WEBVIEW_SAVED_STATE")
        if (saved == null) {
            bindViewModel()
        } else {
            restoreWebViewState(Repository(this), saved)
        }
    }

    private fun restoreStateFromBundle(
        saved: Bundle,
        repository: Repository
    ) {
        // Reads the tab list on the IO dispatcher and creates a page fragment for each tab from
        // its entry in saved. Binding comes last, so selection finds these fragments by their tag.
        lifecycleScope.launch {
            for (tab in withContext(Dispatchers.IO) { repository.getTabDao().getAllTabs() }) {
                createExplorerFragment(tab.tabId, tab.url, tab.skipHome, saved.getBundle(tab.tabId), tab.isPrivate)
            }
            bindViewModel()
        }
    }

    private fun restoreWebViewState(
        repository: Repository,
        saved: Bundle
    ) {
        lifecycleScope.launch {
            restoreWebViewTabs(saved, repository)
        }
    }

    /**
     * Empties the tab store before the pages are rebuilt from state.
     */
    private suspend fun reopenTabs(state: Bundle, repository: Repository) = withContext(Dispatchers.IO) {
        repository.clearTabs()
        restoreStateFromBundle(state, repository)
    }

    private suspend fun restoreWebViewTabs(webViewBundle: Bundle, repository: Repository) = withContext(Dispatchers.IO) {
        // Only WEBVIEW_-prefixed entries are tab states; other keys are skipped.
        webViewBundle.keySet().forEach {
            if (it.startsWith("WEBVIEW_")) {
                val webTabBundle = webViewBundle.getBundle(it)
                // Private tabs are not restored
                if (webTabBundle?.getBoolean("isPrivateTab") == false) {
                    // A fresh id is generated rather than reused, and the same id links the stored
                    // Tab to the state given to writeTabBundle.
                    val id = UUID.randomUUID().toString()
                    val url = webTabBundle.getString("url")
                    val urlTitle = webTabBundle.getString("url_title")
                    // Each restored tab goes after the current last one. Example: with the last
                    // stored tab at position 4 the next one gets 5, and with no tabs it gets 0.
                    val index = repository.getTabDao().getLastTab()?.let { tab ->
                        tab.position + 1
                    } ?: 0
                    val tab = Tab(id, url, urlTitle, true, true, index)
                    repository.getTabDao().addTab(tab)
                    // The state file takes the same id as the stored tab, so selectTab can read it
                    // back with readTabBundle.
                    writeTabBundle(this@MainActivity, webTabBundle, id)
                }
            }
        }
        // The selected tab's selection row is written again before binding. Binding runs on the
        // main thread because LiveData observers must be attached there.
        repository.getTabDao().getSelectedTab()?.let {
            repository.getTabDao().insertSelectionRow(TabSelectionEntity(tabId = it.tabId))
            withContext(Dispatchers.Main) {
                bindViewModel()
            }
        }
    }

    private suspend fun initActivity() {
        moveSavedPagesToInternalStorage()
    }

    private suspend fun fetchSelectedTab(result: Ref.ObjectRef<Any?>) {
        result.element = viewModel.fetchSelectedTab()
    }

    /**
     * data.element must hold a Tab. That tab is shown and the find bar opens with input.
     */
    private fun applyFindInPage(data: Ref.ObjectRef<Any?>) {
        selectTab(data.element as Tab)
        viewModel.findInPageState.value = viewModel.findInPageState.value?.copy(isFindInPageMode = true, showInput = true)
    }

    /**
     * Counts tabs straight from the database, so this must run off the main thread. Only the badge
     * change switches to the main thread.
     */
    private suspend fun countTabs() {
        val newCount = Repository(this).getTabDao().getAllTabs().size
        withContext(Dispatchers.Main) {
            val tabsMenuItem = binding.bottomBar.tabsButton
            tabsMenuItem.setImageBitmap(BadgeBitmap.createBadge(newCount, AppUtils.dpToPx(24F), AppUtils.dpToPx(24F),
                ContextCompat.getColor(this@MainActivity, R.color.white), AppUtils.dpToPx(2.5F)))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionHelper matches the result to the listener registered under this request code.
        PermissionHelper.handleResult(requestCode, permissions, grantResults)
    }

    private fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding (not toggling) leaves a keyboard that is already hidden hidden, so a second call
        // after Enter or Back does not bring it back.
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    /**
     * Shows the current page's progress while it is below 100 and hides the bar at 100. With no
     * page, progress counts as 100 and the URL as hidden. selectTab calls this, so the bars match
     * a page shown again without a new load event.
     */
    private fun updateToolbar() {
        val currentProgress = currentFragment?.webView?.progress ?: 100

        if (currentProgress < 100) {
            binding.topBar.progressBar.visibility = View.VISIBLE
            binding.topBar.progressBar.progress = currentProgress
        } else {
            binding.topBar.progressBar.visibility = View.GONE
        }

        val isHidden = currentFragment?.isWebViewHidden ?: true
        if (isHidden) {
            binding.topBar.securityIcon.visibility = View.GONE
        }

        binding.topBar.urlText.text = if (isHidden) "" else currentFragment?.currentUrl
        updateNavButtons()
    }

    /**
     * Same rule as the view state events, read from the fragment: alpha 1 when the move is
     * possible, 0.5 when it is not or when there is no page.
     */
    private fun updateNavButtons() {
        if (currentFragment != null && currentFragment!!.canGoBack) {
            binding.bottomBar.backButton.alpha = 1F
        } else {
            binding.bottomBar.backButton.alpha = 0.5F
        }

        if (currentFragment != null && currentFragment!!.canGoForward) {
            binding.bottomBar.forwardButton.alpha = 1F
        } else {
            binding.bottomBar.forwardButton.alpha = 0.5F
        }
    }

    /**
     * True only when the current page's WebView holds an SSL certificate.
     */
    private fun hasCertificate(): Boolean {
        if (currentFragment == null) {
            return false
        }
        val webView = currentFragment!!.webView
        return webView != null && webView.certificate != null
    }

    /**
     * The icon shows only for the secure state when hasCertificate is true. A null state and every
     * other case hide it.
     */
    private fun updateSecurityIcon(securityState: BrowserWebViewClient.SecurityState?) {
        if (securityState == null) {
            binding.topBar.securityIcon.visibility = View.GONE
            return
        }

        when {
            securityState == BrowserWebViewClient.SecurityState.SECURITY_STATE_SECURE && hasCertificate() -> binding.topBar.securityIcon.visibility = View.VISIBLE
            securityState != BrowserWebViewClient.SecurityState.SECURITY_STATE_MIXED && securityState != BrowserWebViewClient.SecurityState.SECURITY_STATE_BAD_CERTIFICATE && securityState != BrowserWebViewClient.SecurityState.SECURITY_STATE_NOT_SECURE -> binding.topBar.securityIcon.visibility = View.GONE
            else -> binding.topBar.securityIcon.visibility = View.GONE
        }
    }

    /**
     * Back handles, in order: full-screen video, the find bar, the URL editor, then page history.
     * Only when none of these applies does the activity's own back run.
     */
    override fun onBackPressed() {
        if (customView != null) {
            onHideCustomView()
            return
        }
        val state = viewModel.findInPageState.value
        if (state != null && !state.isFindInPageMode) {
            if (binding.topBar.fullScreenUrl.container.visibility == View.VISIBLE) {
                closeFullScreenText(binding.coordinatorlayout)
                return
            }
            if (currentFragment != null && currentFragment!!.canGoBack) {
                currentFragment?.goBack()
            } else {
                super.onBackPressed()
            }
            return
        }

        // Leaving find mode makes the observer call resetFindInPage, which restores the bar and
        // clears highlights.
        viewModel.findInPageState.value = viewModel.findInPageState.value?.copy(isFindInPageMode = false)
    }

    override fun onPause() {
        super.onPause()
        // Set before anything else, so transactions started by later callbacks are skipped.
        paused = true
        prepareForTabSwitch()
        val popup: PopupWindow? = popupRef.get()
        if (popup != null) {
            // The popup is dismissed and forgotten, and showOptionsMenu builds a new one next
            // time.
            popup.dismiss()
            popupRef.clear()
        }
    }

    /**
     * Clears all tabs, removes every page fragment together with its state file, and then ends the
     * process, after which nothing more runs. It uses GlobalScope, so it is not cancelled with the
     * activity's lifecycle scope.
     */
    fun closeAllTabsAndExit() {
        GlobalScope.launch {
            viewModel.clearTabs()

            val fragments = supportFragmentManager.fragments
                .filterIsInstance<ExplorerFragment>()
            removeFragments(fragments)
            Runtime.getRuntime().exit(0)
        }
    }

    /**
     * Swaps the URL bar for the full-width editor, filled with the current URL. SHOW_FORCED keeps
     * the keyboard up until it is hidden explicitly, which closeFullScreenText does.
     */
    private fun showUrlEditor() {
        binding.topBar.urlBar.visibility = View.GONE
        binding.topBar.fullScreenUrl.container.visibility = View.VISIBLE
        binding.topBar.fullScreenUrl.urlView.setText(currentFragment?.currentUrl)
        binding.topBar.fullScreenUrl.urlView.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun onTabsButtonClick(view: View?) {
        if (currentFragment == null) {
            return
        }
        openTabsScreen()
    }

    /**
     * Opens the tab switcher with the current tab's id and private flag as extras.
     * REORDER_TO_FRONT brings a running switcher forward instead of stacking a new one. Request 10
     * lets onActivityResult react when it returns.
     */
    private fun openTabsScreen() {
        if (currentFragment == null) {
            return
        }
        prepareForTabSwitch()
        val tabsIntent = Intent(this, TabsActivity::class.java)
        tabsIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        tabsIntent.putExtra("selected", currentFragment!!.tabId)
        tabsIntent.putExtra("private_mode", currentFragment!!.isPrivateTab)
        startActivityForResult(tabsIntent, 10)
        overridePendingTransition(R.anim.tab_anim_fade_in, R.anim.slide_to_bottom)
    }

    private fun prepareForTabSwitch() {}

    fun closeFindInPage(view: View) {
        // A new default state turns find mode off, and the observer turns that into
        // resetFindInPage.
        viewModel.findInPageState.value = MainViewModel.FindInPageViewState()
    }

    /**
     * When the editor is empty, the bar shows the tab's real URL. Otherwise it shows the editor
     * text, as displayUrl shortens it, or nothing for a blank URL.
     */
    fun closeFullScreenText(view: View) {
        binding.topBar.urlBar.visibility = View.VISIBLE
        binding.topBar.fullScreenUrl.container.visibility = View.GONE
        val urlText = binding.topBar.fullScreenUrl.urlView.text.toString()
        val urlToShow = if (urlText.isEmpty()) {
            currentFragment?.currentUrl
        } else {
            if (UrlUtils.isBlankUrl(urlText)) "" else UrlUtils.displayUrl(urlText)
        }

        binding.topBar.urlText.text = urlToShow
        hideSoftKeyboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The badge starts at 0 until the tab list arrives.
        binding.bottomBar.tabsButton.setImageBitmap(
            BadgeBitmap.createBadge(
                0, AppUtils.dpToPx(24F), AppUtils.dpToPx(24F),
                ContextCompat.getColor(this, R.color.white), AppUtils.dpToPx(2.5F)
            )
        )

        binding.topBar.fullScreenUrl.urlView.setOnKeyListener(UrlKeyListener())
        binding.topBar.securityIcon.setOnClickListener { onAddressIconClick(it) }
        binding.topBar.urlText.setOnClickListener { onUrlBarClick(it) }
        binding.bottomBar.homeButton.setOnClickListener { onHomeButtonClick(it) }
        binding.bottomBar.backButton.setOnClickListener { onBackButtonClick(it) }
        binding.bottomBar.forwardButton.setOnClickListener { onForwardButtonClick(it) }
        // Consent info is refreshed on each create. On success the consent form shows if one is
        // required; errors are dropped.
        val requestParameters = ConsentRequestParameters.Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this, requestParameters, {
                requestConsentInfo(this)
            }, { error: FormError? ->
                ignoreConsentError(error)
            })
        // Ads start with the consent known so far, and onConsentUpdated applies it again after the
        // form.
        applyAdConsent()
        refreshBookmarkSuggestions()
        // viewModel must exist before restoreSavedState binds observers to it and before
        // handleIntent opens a tab.
        viewModel = ViewModelProvider(this).get(
            MainViewModel::class.java
        )
        restoreSavedState()

        // Read at once here so typed text can be searched before onStart's background refresh
        // finishes.
        searchTemplate = SearchEngines.getSearchUrl(AppSessionManager.getInstance().getSearchEngine(this))

        // A recreated activity (rotation, theme change) has already opened the intent's URL.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        FragmentWatcher(supportFragmentManager, this)
        // Each start of this screen asks whether it is time for the rate prompt.
        lifecycle.addObserver(AppEnjoymentAppCreationObserver(this))
        // Registered last; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(bookmarkUpdateReceiver, IntentFilter(BOOKMARKS_CHANGED))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookmarkUpdateReceiver)
        // Drops the page reference and deletes the cached screenshots under cacheDir/screenshots.
        currentFragment = null
        WebStorage2.deleteRecursively(File(cacheDir, "screenshots"))
    }

    /**
     * Calls saveTabStateIfNeeded on every page fragment, as onTrimMemory does at its two highest
     * levels.
     */
    override fun onLowMemory() {
        val fragments = supportFragmentManager.fragments.filterIsInstance<ExplorerFragment>()
        fragments.forEach { it.saveTabStateIfNeeded() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent: $intent")
        // A URL sent while the activity already exists opens as one would at launch, in a new
        // non-private tab.
        handleIntent(intent)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_COMPLETE trigger the save; lighter
        // levels do nothing here.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            val fragments = supportFragmentManager.fragments.filterIsInstance<ExplorerFragment>()
            fragments.forEach { it.saveTabStateIfNeeded() }
        }
    }

    /**
     * Passes canRequestAds to the application's ad setup. Under any other Application class
     * nothing happens.
     */
    fun applyAdConsent() {
        val application = applicationContext
        if (application is ExplorerApplication) {
            application.initializeAds(consentInformation.canRequestAds())
        }
    }

    private fun ignoreConsentError(error: FormError?) {}

    /**
     * Clears the paused flag and the list kept for settings, expands the app bar, reloads the
     * search engine and applies the full-screen setting again, since settings may have changed
     * either.
     */
    override fun onStart() {
        super.onStart()
        paused = false
        fragmentsToRestore.clear()
        binding.appBar.setExpanded(true, true)
        refreshSearchTemplate()
        setFullScreen(AppSessionManager.getInstance().isFullScreen(this))
    }

    override fun onStop() {
        super.onStop()
        paused = true
        prepareForTabSwitch()
    }

    override fun onResume() {
        super.onResume()
        paused = false
        onResumeExtras()
    }

    /**
     * Reads the search engine on the IO dispatcher and writes searchTemplate on the main thread.
     * The scope has its own SupervisorJob, so it is not tied to this activity's lifecycle. Any
     * exception is recorded with Crashlytics.
     */
    fun refreshSearchTemplate() {
        CoroutineScope(SupervisorJob()).launch {
            try {
                var searchUrl: String? = null
                withContext(Dispatchers.IO) {
                    searchUrl = SearchEngines.getSearchUrl(AppSessionManager.getInstance().getSearchEngine(this@MainActivity))
                }
                withContext(Dispatchers.Main) {
                    searchTemplate = searchUrl
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                errorHandler
            }
        }
    }

    /**
     * Copies .mht pages from the public Downloads/Saved Webpages folder to the app's saved page
     * path, but only while the setting says pages are not internal yet and storage permission is
     * held. Android 6 is skipped entirely. Example: page1.mht is copied to the path for "page1",
     * replacing any file already there.
     */
    suspend fun moveSavedPagesToInternalStorage() {
        withContext(Dispatchers.IO) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                return@withContext
            }

            if (!AppSessionManager.getInstance().useInternalSavedPages(this@MainActivity)) {
                if (!PermissionHelper.hasPermissions(StoragePermissions.PERMISSIONS, this@MainActivity)) {
                    return@withContext
                }

                val currentDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Saved Webpages")
                val savedPages = currentDir.listFiles()
                savedPages?.forEach { file ->
                    if (file.extension == "mht") {
                        val newPath = WebStorage2.getSavedPagePath(applicationContext, file.nameWithoutExtension)
                        file.copyTo(File(newPath), true)
                    }
                }

                // Once the flag is set, later calls skip the copy.
                AppSessionManager.getInstance().setInternalSavedPages(this@MainActivity, true)
            }
        }
    }

    fun clearDataAndExit() {
        // Browsing data is cleared before the tabs close and the process ends.
        BrowsingDataUtils.clearAll(this)
        closeAllTabsAndExit()
    }

    private fun onResumeExtras() {}

    /**
     * Dispatches options popup ids, and ids not listed do nothing. Some ids share an action:
     * bookmark and menu_bookmark both add a bookmark, exit and menu_power both ask to exit, and
     * saved_webpage and menu_downloads both save the page.
     */
    fun onMenuItemSelected(id: Int) {
        when (id) {
            R.id.bookmark -> addBookmark()
            R.id.download -> openDownloads()
            R.id.exit -> showExitDialog()
            R.id.find -> {
                viewModel.findInPageState.value = viewModel.findInPageState.value?.copy(
                    isFindInPageMode = true,
                    showInput = true
                )
            }
            R.id.history -> openHistory()
            R.id.homescreen -> addCurrentPageToHomeScreen()
            R.id.privatetab -> openPrivateTab()
            R.id.report_site_issues -> reportBrokenSite()
            R.id.saved_webpage -> saveWebPage()
            R.id.speed_dial -> saveSpeedDial()
            R.id.tab -> openHomePage()
            R.id.view_saved_webpages -> openSavedPages()
            R.id.viewbookmark -> openBookmarks()
            R.id.menu_bookmark -> addBookmark()
            R.id.menu_bookmark_filled -> removeBookmark()
            R.id.menu_downloads -> saveWebPage()
            R.id.menu_power -> showExitDialog()
            R.id.menu_refresh -> currentFragment?.reloadPage()
            R.id.menu_stop -> currentFragment?.stopLoading()
            R.id.setting -> openSettings()
            R.id.share -> shareCurrentPage()
            else -> {
            }
        }
    }

    /**
     * Opens a new non-private tab on the homepage URL.
     */
    private fun openHomePage() {
        openUrlInNewTab(getHomePageUrl(this), false)
    }

    /**
     * Saves the title, URL, time and favicon PNG bytes on a BookmarkSaver thread. Its callback
     * broadcasts BOOKMARKS_CHANGED, so the suggestions reload.
     */
    private fun addBookmark() {
        val fragment = currentFragment ?: return

        // isBookmarkableScheme returning false means the URL cannot be bookmarked. A hidden WebView or
        // an empty URL is also refused.
        if (!BookmarksActivity.isBookmarkableScheme(fragment.currentUrl)) {
            Toast.makeText(this, getString(R.string.bookmark_cannot_save_url), Toast.LENGTH_SHORT).show()
            return
        }

        if (currentFragment!!.isWebViewHidden) {
            Toast.makeText(this, getString(R.string.bookmark_cannot_save_url), Toast.LENGTH_SHORT).show()
            return
        }

        val title = currentFragment?.pageTitle
        val url: String? = currentFragment?.currentUrl
        val favicon = currentFragment?.webView?.favicon
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, getString(R.string.bookmark_not_saved), Toast.LENGTH_SHORT).show()
        } else {
            val bookmark = Bookmark()
            bookmark.title = title
            bookmark.url = url
            bookmark.timestamp = System.currentTimeMillis()
            // New bookmarks go to the root folder (parent 0).
            bookmark.parent = 0
            bookmark.icon = AppUtils.bitmapToPngBytes(favicon)

            val callback = Runnable { onBookmarkSaved() }
            SaveBookmarkThread(bookmark, this, callback, binding.coordinatorlayout).start()
        }
    }

    private fun onBookmarkSaved() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BOOKMARKS_CHANGED))
    }

    /**
     * Deletes by URL on a plain thread, off the main thread. The toast shows before the delete has
     * finished. Blank URLs are skipped.
     */
    private fun removeBookmark() {
        val url: String? = currentFragment?.currentUrl
        if (url != null && !url.isBlank()) {
            Thread { deleteBookmarkAction(this, url) }.start()
            Toast.makeText(this, getString(R.string.removed_from_bookmarks), Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteBookmarkAction(mainActivity: MainActivity, url: String) {
        mainActivity.deleteBookmarkEntry(url)
    }

    private fun deleteBookmarkEntry(url: String) {
        AppDatabase.getInstance(this).bookmarkDao().deleteByUrl(url)
        // Broadcast after the delete, so the suggestions reload without this entry.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BOOKMARKS_CHANGED))
    }

    private fun shareCurrentPage() {
        AppUtils.shareText(this, currentFragment?.currentUrl)
    }

    private fun openBookmarks() {
        val bookMarksIntent = Intent(this, BookmarksActivity::class.java)
        startActivityForResult(bookMarksIntent, 30)
    }

    private fun openHistory() {
        val historyIntent = Intent(this, HistoryActivity::class.java)
        startActivityForResult(historyIntent, 20)
    }

    fun openDownloads() {
        startActivity(Intent(this, DownloadActivity::class.java))
    }

    /**
     * Below Oreo it goes through openBrokenSiteActivity with a scene transition. From Oreo on it
     * starts the screen directly, with the URL in URL_EXTRA.
     */
    private fun reportBrokenSite() {
        val isAtLeastOreo = AppUtils.isAtLeastOreo()
        if (!isAtLeastOreo) {
            openBrokenSiteActivity(currentFragment?.currentUrl)
            return
        }
        val intent = Intent(this, BrokenSiteActivity::class.java)
        intent.putExtra("URL_EXTRA", currentFragment?.currentUrl)
        startActivity(intent)
    }

    /**
     * Takes the title, URL and favicon on the main thread, then stores them on a new thread. A
     * missing URL is stored as an empty string, and a hidden page is not stored.
     */
    private fun saveSpeedDial() {
        if (currentFragment == null || currentFragment!!.isWebViewHidden) {
            return
        }
        val title = currentFragment?.pageTitle
        val url = currentFragment?.currentUrl ?: ""
        val favicon = currentFragment?.webView?.favicon
        Thread {
            saveSpeedDialImage(url, title, favicon, this)
        }.start()
    }

    private fun saveSpeedDialImage(url: String?, title: String?, favicon: Bitmap?, mainActivity: MainActivity) {
        WebStorage2.addSavedPage(url, title, favicon, mainActivity)
    }

    /**
     * The current tab's id places the new tab next to it. Without a current tab the request is
     * dropped.
     */
    private fun openInBackgroundTab(url: String) {
        val tabId = currentFragment?.tabId ?: return
        lifecycleScope.launch {
            viewModel.openInBackground(url, tabId)
        }
    }

    /**
     * The view model creates and selects the tab, and its page appears when currentTab reports it.
     */
    private fun openUrlInNewTab(url: String, isPrivate: Boolean) {
        lifecycleScope.launch {
            viewModel.openUrl(url, isPrivate = isPrivate)
        }
    }

    /**
     * Builds the badge on the IO dispatcher and posts it to the button, because views may only
     * change on the main thread.
     */
    private fun updateTabCount() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val count = viewModel.tabs.value?.size ?: 0
                val badge = BadgeBitmap.createBadge(
                    count, AppUtils.dpToPx(24F), AppUtils.dpToPx(24F),
                    ContextCompat.getColor(this@MainActivity, R.color.white), AppUtils.dpToPx(2.5F)
                )
                binding.bottomBar.tabsButton.post { binding.bottomBar.tabsButton.setImageBitmap(badge) }
            }
        }
    }

    private fun openSavedPages() {
        startActivityForResult(Intent(this, SavedPagesActivity::class.java), 40)
    }

    /**
     * Above Android 10 the snapshot is saved at once. On older versions storage permission is
     * checked first, and a missing SD card stops the save with a toast. A permission granted just
     * now also moves older saved pages to internal storage.
     */
    private fun saveWebPage() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveSnapshot()
            return
        }

        val requestCode = PermissionHelper.nextRequestCode()
        val storagePermissionListener = object : PermissionHelper.PermissionListener {
            override fun onAlreadyGranted(requestCode: Int) {
                if (!isSdCardMounted()) {
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.download_no_sdcard_dlg_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                saveSnapshot()
            }

            override fun onGranted(requestCode: Int) {
                if (!isSdCardMounted()) {
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.download_no_sdcard_dlg_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                saveSnapshot()
                CoroutineScope(SupervisorJob()).launch {
                    moveSavedPagesToInternalStorage()
                }
            }

            override fun onDenied(requestCode: Int) {
                Toast.makeText(
                    this@MainActivity,
                    getString(R.string.download_no_sdcard_dlg_msg),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        val message = getString(R.string.download_no_sdcard_dlg_msg)
        val permissionHelper = PermissionHelper(this, storagePermissionListener, message, requestCode)
        permissionHelper.requestPermissions(StoragePermissions.PERMISSIONS, requestCode)
    }

    fun isSdCardMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Hidden pages and empty URLs are refused with a toast. The file name is the current time in
     * milliseconds, under the internal or external saved page path as the setting says.
     * saveWebArchive calls back with the saved file name, or null on failure.
     */
    fun saveSnapshot() {
        val fragment = currentFragment ?: return
        if (fragment.isWebViewHidden) {
            Toast.makeText(this, getString(R.string.snapshot_failed), Toast.LENGTH_SHORT).show()
            return
        }

        val currentUrl = currentFragment?.currentUrl
        val pageTitle = currentFragment?.pageTitle

        if (TextUtils.isEmpty(currentUrl)) {
            Toast.makeText(this, getString(R.string.snapshot_failed), Toast.LENGTH_SHORT).show()
            return
        }

        val savedDate = System.currentTimeMillis().toString()
        val path = if (AppSessionManager.getInstance().useInternalSavedPages(this)) WebStorage2.getSavedPagePath(this, savedDate) else WebStorage2.getMhtPath(savedDate)

        currentFragment?.webView?.saveWebArchive(path, false) { value ->
            onSnapshotSaved(
                this,
                savedDate,
                pageTitle,
                currentUrl,
                value
            )
        }
    }

    /**
     * A null path means the archive failed. Otherwise a record with the same file name is stored
     * on a worker thread, and the page is listed for offline use.
     */
    private fun onSnapshotSaved(
        mainActivity: MainActivity,
        savedDate: String,
        title: String?,
        url: String?,
        path: String?
    ) {
        if (path == null) {
            Toast.makeText(mainActivity, mainActivity.getString(R.string.snapshot_failed), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(mainActivity, mainActivity.getString(R.string.saving_snapshot), Toast.LENGTH_SHORT).show()
            val savedPage = SavedPage()
            savedPage.fileName = savedDate
            savedPage.savedAt = System.currentTimeMillis()
            savedPage.title = title
            savedPage.url = url
            SaveSnapshotThread(savedPage, mainActivity).start()
            WebStorage2.addOfflinePage(mainActivity, savedDate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // From the tab switcher. An intent with no position extra reads as -1 and closes all
            // tabs and exits. With no intent at all, position is null and nothing happens.
            10 -> {
                val position = intent?.getIntExtra("position", -1)
                if (position == -1) {
                    closeAllTabsAndExit()
                }
            }
            // From history (20) or bookmarks (30): the chosen URL opens in a new tab. The tab is
            // private when the current tab is, and with no current tab the isIncognito extra
            // decides.
            20, 30 -> if (resultCode == Activity.RESULT_OK) {
                val url: String? = intent?.getStringExtra("url")
                val isPrivate = currentFragment?.isPrivateTab ?: intent?.getBooleanExtra("isIncognito", false) ?: false
                openUrlInNewTab(url ?: "", isPrivate)
            }
            // From saved pages (40): both the offline and the main URL must be present.
            40 -> if (resultCode == Activity.RESULT_OK) {
                val offlineUrl: String? = intent?.getStringExtra("offline_url")
                val mainUrl: String? = intent?.getStringExtra("main_url")
                if (offlineUrl == null) {
                    return
                }
                if (mainUrl == null) {
                    return
                }
                openSavedPage(offlineUrl, mainUrl)
            }
            // From settings (50): a URL with a non-web scheme goes to ExternalLinkHandler first,
            // and the handling stops when that succeeds. Otherwise the URL opens in a new
            // non-private tab.
            50 -> if (resultCode == Activity.RESULT_OK) {
                val url: String? = intent?.getStringExtra("url")

                if (url != null) {
                    val uri = Uri.parse(url)
                    if (!UrlUtils.isWebScheme(uri.scheme)) {
                        val context = currentFragment?.webView?.context
                        if (ExternalLinkHandler.openUrl(context, currentFragment?.webView, url, false)) {
                            return
                        }
                    }
                    openUrlInNewTab(url, false)
                }
            }
            // Anything other than RESULT_OK answers null, which cancels the upload. The callback
            // is cleared after its single answer.
            100 -> {
                var results: Array<Uri>? = null
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        val fileUrl = pendingFileUrl
                        if (fileUrl != null) {
                            results = arrayOf(Uri.parse(fileUrl))
                        }
                    } else {
                        val dataString = intent.dataString
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
                filePathCallback?.onReceiveValue(results)
                filePathCallback = null
            }
            else -> {
            }
        }
    }

    /**
     * Takes the URL from the intent data, then the com.lanbetia.webexplorer.url extra, then
     * EXTRA_TEXT; an empty string opens nothing. Example: plain text shared from another app
     * arrives as EXTRA_TEXT and opens in a new non-private tab.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        var intentUrl = intent.dataString
        if (intentUrl == null) {
            intentUrl = intent.getStringExtra("com.lanbetia.webexplorer.url")
        }

        if (intentUrl == null) {
            intentUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
        }

        if (intentUrl == null) {
            return
        }

        if (intentUrl.isNotEmpty()) {
            lifecycleScope.launch {
                viewModel.openUrl(intentUrl, isPrivate = false)
            }
        }
    }

    /**
     * Unlike handleIntent, keeps the current tab's private flag.
     */
    fun openUrlFromIntent(url: String) {
        lifecycleScope.launch {
            viewModel.openUrl(url, isPrivate = currentFragmentOrNull()?.isPrivateTab ?: false)
        }
    }

    /**
     * In one transaction, deletes each fragment's state file and turns off its state saving before
     * removing it, so a closed tab leaves no state behind. It is skipped while paused, since a
     * commit after the state is saved throws.
     */
    private fun removeFragments(fragments: List<ExplorerFragment>) {
        if (paused) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            deleteTabBundle(this, fragment.tabId)
            fragment.saveStateEnabled = false
            transaction.remove(fragment)
        }
        transaction.commit()
    }

    /**
     * For a window a page opens. A new tab is stored first, then its fragment is built here and
     * keeps the WebView's Message as pendingMessage.
     */
    fun openNewWindowFromMessage(message: Message, isPrivate: Boolean) {
        lifecycleScope.launch {
            val tabId = viewModel.createTab(isPrivate = isPrivate)
            val fragment = createExplorerFragment(tabId, null, false, null, isPrivate)
            fragment.pendingMessage = message
        }
    }

    /**
     * With suggestions turned off, the editor loses its adapter. Otherwise each emission of
     * SuggestionViewModel builds a new adapter.
     */
    fun refreshBookmarkSuggestions() {
        if (!AppSessionManager.getInstance().showSuggestions(this)) {
            binding.topBar.fullScreenUrl.urlView.setAdapter<UrlSuggestionAdapter>(null)
            return
        }
        ViewModelProviders.of(this).get(SuggestionViewModel::class.java).suggestions.observe(this) { suggestions ->
            setUrlSuggestions(this, suggestions)
        }
    }

    private fun setUrlSuggestions(activity: MainActivity, suggestions: List<Any?>) {
        activity.setUrlSuggestionAdapter(suggestions)
    }

    /**
     * Threshold 1 shows suggestions from the first typed character. A width of -1 is MATCH_PARENT,
     * and the drop-down hangs from the toolbar.
     */
    private fun setUrlSuggestionAdapter(suggestions: List<Any?>) {
        val adapter = UrlSuggestionAdapter(this, suggestions, urlSuggestionListener)
        val urlView = binding.topBar.fullScreenUrl.urlView
        urlView.threshold = 1
        urlView.dropDownWidth = -1
        urlView.setDropDownAnchor(binding.toolbar.id)
        urlView.setSelectAllOnFocus(true)
        urlView.setAdapter(adapter)
    }

    /**
     * Shows the tab's fragment and builds it from the saved state file when no fragment has that
     * tag. It records the tab at the front of recentTabIds, which keeps the three latest. Example:
     * with recent tabs b, c, d, selecting c gives c, b, d, and selecting e then gives e, c, b.
     */
    private fun selectTab(fragmentTab: Tab?) {
        if (fragmentTab == null) {
            return
        }

        // Selecting the tab already shown does nothing.
        if (fragmentTab.tabId == currentFragment?.tabId) {
            return
        }
        val recentTabIds = ExplorerFragment.recentTabIds
        if (recentTabIds.contains(fragmentTab.tabId)) {
            recentTabIds.remove(fragmentTab.tabId)
        }
        recentTabIds.add(0, fragmentTab.tabId)

        if (recentTabIds.size > 3) {
            recentTabIds.subList(3, recentTabIds.size).clear()
        }

        val fragment = supportFragmentManager.findFragmentByTag(fragmentTab.tabId) as? ExplorerFragment
        // The private flag and the theme follow the tab even when the transaction below is
        // skipped.
        isPrivateMode = fragmentTab.isPrivate
        applyTheme(fragmentTab.isPrivate)

        if (fragment == null) {
            createExplorerFragment(fragmentTab.tabId, fragmentTab.url, fragmentTab.skipHome, readTabBundle(fragmentTab.tabId, this), fragmentTab.isPrivate)
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }

        // While paused the transaction is never committed, and currentFragment stays as it was.
        if (paused) {
            return
        }

        transaction.show(fragment)
        transaction.commit()
        currentFragment = fragment
        currentTabId = fragment.tabId
        currentFragment?.onResumeTab()
        updateToolbar()
        updateSecurityIcon(currentFragment?.webClient?.securityState)
    }

    /**
     * The first page replaces the container's content. Later pages are added beside the shown
     * page, which is hidden, and are found again by their tab id tag. The current page's preview
     * is saved before it is hidden. While paused nothing is committed and currentFragment is
     * unchanged.
     */
    private fun createExplorerFragment(tabId: String?, url: String?, shouldDisplayLoadingDialog: Boolean, state: Bundle?, isPrivate: Boolean): ExplorerFragment {
        currentFragment?.saveTabPreview()

        // The saved state, if any, goes to the fragment, which restores the page history from it.
        val newFragment = ExplorerFragment.newInstance(tabId, url, shouldDisplayLoadingDialog, state, isPrivate)

        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment == null) {
            transaction.replace(R.id.fragment, newFragment, tabId)
        } else {
            transaction.hide(currentFragment!!)
            transaction.add(R.id.fragment, newFragment, tabId)
        }

        if (paused) {
            return newFragment
        }

        transaction.commit()

        currentFragment = newFragment
        currentTabId = tabId
        return newFragment
    }

    /**
     * Keeps every page fragment in fragmentsToRestore while settings run. Request 50 handles a URL
     * that settings send back.
     */
    private fun openSettings() {
        val fragments = supportFragmentManager.fragments.filterIsInstance<ExplorerFragment>()
        fragmentsToRestore.addAll(fragments)
        startActivityForResult(Intent(this, SettingsActivity::class.java), 50)
    }

    private fun openSavedPage(offlineUrl: String, mainUrl: String) {
        val id = UUID.randomUUID().toString()

        // Offline pages open in their own fragment, shown with the original page URL through
        // customUrl, in front of the current tab. The tab is stored under the same id, so it is
        // counted, listed and kept like any other tab.
        val fragment = createExplorerFragment(id, offlineUrl, true, null, false)
        fragment.useCustomUrl = true
        fragment.customUrl = mainUrl

        lifecycleScope.launch {
            viewModel.openTab(id, offlineUrl, false)
        }
    }

    private fun openPrivateTab() {
        // An empty URL with the private flag set opens a blank private tab.
        openUrlInNewTab("", true)
    }

    /**
     * Shown at most once, found by its tag. A show after the state is saved throws
     * IllegalStateException, which is dropped.
     */
    private fun showExitDialog() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag("EXIT_FRAGMENT_TAG") != null) {
            return
        }
        val exitDialog = ExitDialog()
        try {
            exitDialog.show(fragmentManager, "EXIT_FRAGMENT_TAG")
        } catch (_: IllegalStateException) {}
    }

    /**
     * Private tabs get a fixed color and other tabs the stored color_code or its default. Both
     * values go to Color.parseColor.
     */
    fun getToolbarColor(isIncognito: Boolean): String? {
        return if (isIncognito) "#333333" else getSharedPreferences("color", Context.MODE_PRIVATE).getString("color_code", "#6b8e23")
    }

    fun openBrokenSiteActivity(url: String?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
        val intent = BrokenSiteActivity.newIntent(this, url)
        startActivity(intent, options)
    }

    /**
     * Does nothing without a page or with a hidden page.
     */
    private fun addCurrentPageToHomeScreen() {
        if (currentFragment == null) {
            return
        }
        if (currentFragment!!.isWebViewHidden) {
            return
        }
        val url = currentFragment?.currentUrl
        val title = currentFragment?.pageTitle
        addToHomeScreen(url, title)
    }

    /**
     * From Oreo on, a shortcut is created at once from the favicon, but only when both URL and
     * title exist. Before Oreo a prompt dialog is shown, at most once, found by its tag.
     */
    private fun addToHomeScreen(url: String?, title: String?) {
        if (AppUtils.isAtLeastOreo()) {
            if (url != null && title != null) {
                val favicon = currentFragment?.webView?.favicon
                val icon = IconUtils.createIcon(this, null, favicon, IconUtils.IconType.ICON_HOME_SHORTCUT)
                ShortcutCreator.createShortcut(this, icon, url, title, currentFragment!!.isDesktopMode)
            }
            return
        }

        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag("add-to-homescreen-prompt-dialog") != null) {
            return
        }

        val promptDialog = AddToHomeScreenDialog.newInstance(url, title, currentFragment!!.isDesktopMode, currentFragment?.webView?.favicon)
        try {
            promptDialog.show(fragmentManager, "add-to-homescreen-prompt-dialog")
        } catch (_: IllegalStateException) {}
    }

    /**
     * Shows the consent form if the platform says one is needed, then applies ad consent again
     * whatever the form result.
     */
    private fun requestConsentInfo(activity: MainActivity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onConsentUpdated(activity, formError)
        }
    }

    private fun onConsentUpdated(activity: MainActivity, formError: FormError?) {
        Log.d("sssaaa", formError?.message.toString())
        activity.applyAdConsent()
    }

    private fun isCurrentFragment(fragment: ExplorerFragment): Boolean {
        return fragment.tabId == (currentFragment?.tabId ?: false)
    }

    /**
     * Enter on key down loads the typed text in the current tab. toFullUrl gets the search
     * template, so text can become a search URL. Key up and other keys return false and go on to
     * the editor.
     */
    inner class UrlKeyListener : View.OnKeyListener {

        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideSoftKeyboard()
                val urlVal = binding.topBar.fullScreenUrl.urlView.text.toString()
                val formattedUrl = urlVal.trim { it <= ' ' }
                val searchUrl = UrlUtils.toFullUrl(formattedUrl, true, searchTemplate + "%s")
                loadUrlInCurrentTab(searchUrl)

                val fragment = currentFragmentOrNull()
                fragment?.webView?.requestFocus()
                closeFullScreenText(v)
                return true
            }
            return false
        }
    }

    private fun loadUrlInCurrentTab(urlVal: String) {
        // showPage runs before loadUrl for the typed address.
        currentFragment?.showPage()
        currentFragment?.loadUrl(urlVal)
    }

    /**
     * requestFocusNodeHref fills the Message's data, and the "url" key holds the focused link's
     * absolute URL. This returns null when that key is absent.
     */
    private fun getLinkUrl(view: WebView): String? {
        val message = Handler().obtainMessage()
        view.requestFocusNodeHref(message)
        return message.data.getString("url")
    }

    /**
     * FLAG_FULLSCREEN hides the status bar for this window.
     */
    private fun setFullScreen(enabled: Boolean) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun onHomeButtonClick(v: View?) {
        currentFragment?.goHome()
    }

    private fun onBackButtonClick(v: View?) {
        currentFragment?.goBack()
    }

    private fun onForwardButtonClick(v: View?) {
        currentFragment?.goForward()
    }

    private fun onAddressIconClick(v: View?) {
        showPageMenu(v!!)
    }

    /**
     * Shows the site info popup for the current page, centered at the top with the
     * doorhanger_offsetY offset. Nothing shows without a WebView.
     */
    private fun showPageMenu(view: View) {
        val webView = currentFragment?.webView ?: return
        val popupWindow = SiteInfoPopup.create(this, webView)
        val offset = resources.getDimensionPixelOffset(R.dimen.doorhanger_offsetY)
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow?.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, offset)
        popupWindow?.animationStyle = android.R.style.Animation_Dialog
        popupWindow?.isFocusable = true
        popupWindow?.isTouchable = true
        popupWindow?.elevation = resources.getDimension(R.dimen.menu_elevation)
    }

    private fun onUrlBarClick(v: View?) {
        showUrlEditor()
    }

    /**
     * findNext(false) moves to the previous match and findNext(true) to the next, and the find
     * listener then updates the count.
     */
    fun searchBackward(view: View?) {
        currentFragment?.webView?.findNext(false)
    }

    fun searchForward(view: View?) {
        currentFragment?.webView?.findNext(true)
    }

    abstract class ErrorHandler
}
