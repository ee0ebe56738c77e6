/*
 * Connects a WebView's chrome callbacks to the fragment that owns the tab and to that fragment's
 * view model. New windows, window closing, progress, favicons, titles, full-screen views and file
 * choosers are passed on to the view model. Geolocation and camera/microphone requests are first
 * checked against the AppSessionManager settings, then go through an Android runtime permission
 * request via PermissionHelper and a dialog before the WebView callback is answered. The fragment
 * is one mutable field, set by the constructor and replaced by attachFragment, and most methods do
 * nothing or return a default while it is null. customView holds the single open full-screen view
 * from onShowCustomView until onHideCustomView.
 */
package com.lanbetia.webexplorer.web2

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView

import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.util.PermissionHelper
import com.lanbetia.webexplorer.views.ExplorerFragment

import webview.getBackForwardListOrNull
import webhistory.HistoryProgressEvent

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import core.AppSessionManager

/**
 * The fragment may be null, in which case most callbacks return early or return null/false.
 */
class ExplorerChromeClient(fragment: ExplorerFragment?) : WebChromeClient() {
    private var customView: View? = null
    private var geoPromptActive: Boolean = false
    private var fragment: ExplorerFragment? = null

    init {
        this.fragment = fragment;
    }

    /**
     * Answers a WebView PermissionRequest with the result of an Android permission request. A
     * fresh grant or an earlier grant both grant exactly the resources passed in, a denial denies
     * the whole request, and the request code is ignored.
     */
    class PermissionGrantCallback(private val request: PermissionRequest, private val resources: Array<String>) : PermissionHelper.PermissionListener {
        override fun onGranted(code: Int) = request.grant(resources)
        override fun onAlreadyGranted(code: Int) = request.grant(resources)
        override fun onDenied(code: Int) = request.deny()
    }

    /**
     * Decodes the play icon through the fragment's activity resources, falling back to a 1×1
     * bitmap when decoding yields null.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        val resources = fragment?.activity?.resources;
        val defaultVideoPoster = BitmapFactory.decodeResource(resources,
            R.drawable.ic_play_circle_filled_white_24dp)
        return defaultVideoPoster ?: createPlaceholderBitmap();
    }

    /**
     * Inflated with no parent, since WebView places the view itself; returns null when no fragment
     * is attached.
     */
    override fun getVideoLoadingProgressView(): View? {
        val currentFragment = fragment?: return null;
        return LayoutInflater.from(currentFragment.activity).inflate(R.layout.video_loading_progress, null);

    }

    private fun getViewModel(): BrowserViewModel? {
        return fragment?.viewModel
    }

    override fun onCloseWindow(window: WebView?) {
        getViewModel()?.closeTab()
    }

    /**
     * Returning true promises that the view model will later deliver the new WebView through the
     * WebViewTransport in resultMsg; returning false tells WebView that no window is created. A
     * user gesture on the front tab is always passed on. Without a gesture the window opens only
     * when popup blocking is off and MainActivity does not block new windows. Otherwise consumed
     * stays false.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val currentFragment = fragment?: return false;
        var consumed = false
        // requestNewWindow needs the transport carried in resultMsg, so a message without one
        // cannot be served.
        if (resultMsg == null || resultMsg.obj !is WebView.WebViewTransport) {
            return false
        }
        // Only the tab in front may open new windows
        if (!isFragmentActive()) {
            return false
        }

        if (isUserGesture) {
            getViewModel()?.requestNewWindow(resultMsg, isUserGesture)
            return true
        }else if(!AppSessionManager.getInstance().isPopupBlockingEnabled(currentFragment.activity)) {
            if(MainActivity.isNewWindowBlocked()){
                return false
            }

            getViewModel()?.requestNewWindow(resultMsg, isUserGesture)
            consumed = true
        }

        return consumed
    }

    /**
     * A single pixel of value 0, which in ARGB_8888 is fully transparent.
     */
    private fun createPlaceholderBitmap(): Bitmap {
        return Bitmap.createBitmap(intArrayOf(0), 1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        val currentFragment = fragment?: return;
        geoPromptActive = false
        val settingsManager = AppSessionManager.getInstance()

        if (!settingsManager.isGeolocationEnabled(currentFragment.activity)) { //Check privacy settings for whether or not to request location
            // Deny without remembering the choice
            callback.invoke(origin, false, false)
            return
        }

        val locationPermissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
        // The OS permission is already held, so the per-site prompt and the provider check run
        // together, and both dialogs may be open at the same time.
        if (PermissionHelper.hasPermissions(locationPermissions, currentFragment.activity)) {
            showGeolocationPrompt(origin, callback)
            checkLocationEnabled(origin)
        } else {
            showGeolocationDialog(origin, callback)
        }
    }

    /**
     * Asks whether this origin may use the location, passing the remember checkbox as the retain
     * flag in both answers. The text shows at most 50 characters: an origin of 60 characters is
     * shown as its first 50 plus "...", 53 in all, while the callback always receives the full
     * origin.
     */
    private fun showGeolocationPrompt(originFinal: String, callback: GeolocationPermissions.Callback) {
        val currentFragment = fragment?: return;
        val activity = currentFragment.activity!!
        var shortOrigin = originFinal;
        if (originFinal.length > 50) {
            shortOrigin = originFinal.substring(0, 50) + "..."
        }
        val adb = MaterialAlertDialogBuilder(activity)
        val viewLayout = LayoutInflater.from(activity).inflate(R.layout.geolocation_permission_prompt, null)
        // The !! throws if the layout lacks these ids.
        val remember = viewLayout.findViewById<CheckBox>(R.id.remember)!!
        val textView = viewLayout.findViewById<TextView>(R.id.message)!!
        textView.text = String.format(
            activity.getString(R.string.geolocation_permissions_prompt_message),
            shortOrigin
        )
        adb.setView(viewLayout)
            .setCancelable(true)
            .setPositiveButton(
                activity.getString(R.string.geolocation_permissions_prompt_share),
                DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                    callback.invoke(originFinal, true, remember.isChecked)
                })
            .setNegativeButton(
                activity.getString(R.string.geolocation_permissions_prompt_dont_share),
                DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                    callback.invoke(originFinal, false, remember.isChecked)
                })
            .show()
    }

    /**
     * Only informs the user and never answers the geolocation callback. Each provider query that
     * throws counts as disabled, and the dialog offering the system location settings appears only
     * when neither GPS nor the network provider is on.
     */
    private fun checkLocationEnabled(originFinal: String) {
        val currentFragment = fragment?: return;
        val activity = currentFragment.activity!!
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            // ignore
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            // ignore
        }

        if (!gps_enabled && !network_enabled) {
            val adb = MaterialAlertDialogBuilder(activity)
            adb.setTitle(originFinal)
            adb.setMessage(activity.getString(R.string.pref_privacy_enable_geolocation))
                .setPositiveButton(activity.getString(R.string.permissions_prompt_allow)) { dialog: DialogInterface, id: Int ->
                    dialog.dismiss()
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton(activity.getString(R.string.permissions_prompt_deny)) { dialog: DialogInterface, id: Int ->
                    dialog.dismiss()
                }


            val alertDialog = adb.create()
            alertDialog.show()
        }

    }

    /**
     * Shown before the OS permission is asked. Share goes on to the runtime request, and the
     * site's answer comes later from showGeolocationPrompt. Don't share denies at once, keeping
     * the choice if the box is ticked.
     */
    private fun showGeolocationDialog(origin: String, callback: GeolocationPermissions.Callback) {
        val currentFragment = fragment?: return;
        val activity = currentFragment.activity ?: return
        val adb = MaterialAlertDialogBuilder(activity)
        val viewLayout = LayoutInflater.from(activity).inflate(R.layout.geolocation_prompt_dialog, null)
        val checkbox = viewLayout.findViewById<CheckBox>(R.id.remember)!!
        val textView = viewLayout.findViewById<TextView>(R.id.message)!!
        textView.text = String.format(
            activity.getString(R.string.geolocation_permissions_prompt_message),
            origin
        )
        adb.setView(viewLayout)
        adb
            .setPositiveButton(
                activity.getString(R.string.geolocation_permissions_prompt_share)
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                requestLocationPermission(origin, callback)
            }
            .setNegativeButton(
                activity.getString(R.string.geolocation_permissions_prompt_dont_share)
            ) { dialog: DialogInterface, which: Int ->
                callback.invoke(origin, false, checkbox.isChecked)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Each call takes a new request code from PermissionHelper. When access is granted, the
     * per-site prompt still follows, so the user also decides for this origin. A denial rejects
     * the origin without remembering it.
     */
    private fun requestLocationPermission(originFinal: String, callback: GeolocationPermissions.Callback) {
        val permissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)

        val requestCode = PermissionHelper.nextRequestCode()
        PermissionHelper(fragment?.activity, object : PermissionHelper.PermissionListener{
            override fun onGranted(code: Int) {
                showGeolocationPrompt(originFinal, callback)
                checkLocationEnabled(originFinal)
            }

            override fun onAlreadyGranted(code: Int) {
                showGeolocationPrompt(originFinal, callback)
                checkLocationEnabled(originFinal)
            }

            override fun onDenied(code: Int) {
                callback.invoke(originFinal, false, false)
            }
        }, "", requestCode).requestPermissions(permissions, requestCode)
    }

    /**
     * A null request is ignored; any other is handled as a media capture request.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) {
            return
        }

        this.handleMediaPermission(request)
    }

    /**
     * Example: a request for video and audio with the camera setting on and the microphone setting
     * off gives systemPermissions [CAMERA] and allowedResources [VIDEO_CAPTURE]. After Allow, only
     * CAMERA is requested, and PermissionGrantCallback grants only video capture. The dialog text
     * describes the request's own resources through getResourceDescription.
     */
    private fun handleMediaPermission(request: PermissionRequest) {
        val currentFragment = fragment?: return;
        val activity = currentFragment.activity!!
        val settingsManager = AppSessionManager.getInstance()
        val systemPermissions = ArrayList<String>()
        val allowedResources = ArrayList<String>()
        // Video maps to CAMERA and audio to RECORD_AUDIO, each only when its setting is on. Other
        // resources add nothing to systemPermissions, and are not granted.
        for (permission in request.resources) {
            if (permission == PermissionRequest.RESOURCE_VIDEO_CAPTURE &&
                settingsManager.isCameraEnabled(activity)) {
                systemPermissions.add(Manifest.permission.CAMERA)
                allowedResources.add(permission)
            } else if (permission == PermissionRequest.RESOURCE_AUDIO_CAPTURE &&
                settingsManager.isMicrophoneEnabled(activity)) {
                systemPermissions.add(Manifest.permission.RECORD_AUDIO)
                allowedResources.add(permission)
            }
        }
        // When no requested resource is allowed, the page is refused at once and no dialog is
        // shown.
        if (systemPermissions.isEmpty()) {
            request.deny()
            return
        }
        val adb = MaterialAlertDialogBuilder(activity)
        var message = String.format(activity.resources.getString(R.string.permissions_prompt_message), request.origin, getResourceDescription(request))
        adb.setMessage(message)
            .setPositiveButton(
                activity.getString(R.string.permissions_prompt_allow)
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // A new request code for each Allow tap keeps repeated requests apart.
                val requestCode = PermissionHelper.nextRequestCode()
                // On success PermissionGrantCallback grants the resources whose setting is on.
                PermissionHelper(activity, ExplorerChromeClient.PermissionGrantCallback(request, allowedResources.toTypedArray()), "", requestCode)
                    .requestPermissions(systemPermissions.toTypedArray(), requestCode)
            }
            .setNegativeButton(
                activity.getString(R.string.permissions_prompt_deny)
            ) { dialog: DialogInterface?, which: Int ->
                request.deny()
            }
        val alertDialog = adb.create()
        alertDialog.show()
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
    }

    /**
     * Names video capture, audio capture and protected media ID, ignores other resources and joins
     * at most the first two names with ", ". For [AUDIO, VIDEO, PROTECTED_MEDIA_ID] only the audio
     * and video names appear. The result is "" when nothing matches and null with no fragment, and
     * an entry is null when the activity is gone.
     */
    fun getResourceDescription(permissionRequest: PermissionRequest): String? {
        val currentFragment = fragment?: return null;
        val activity = currentFragment.activity
        val resources = permissionRequest.resources
        val resourceNames = ArrayList<String?>()
        for (permission in resources) {
            when (permission) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> resourceNames.add(activity?.resources?.getString(R.string.resource_video_capture ))
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> resourceNames.add(activity?.resources?.getString(R.string.resource_audio_capture))
                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> resourceNames.add(activity?.resources?.getString(R.string.resource_protected_media_id))
            }
        }
        if (resourceNames.isEmpty()) {
            return ""
        }
        val result = StringBuilder(resourceNames[0])
        if (resourceNames.size > 1) {
            result.append(", ").append(resourceNames[1])
        }
        return result.toString()
    }

    /**
     * The back/forward list is sent with the progress only when the view yields one; the bare
     * progress value is sent on every call while a fragment is attached.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        fragment ?: return
        val history = view?.getBackForwardListOrNull()
        if (history != null) {
            val eventHist = HistoryProgressEvent(history,newProgress)
            getViewModel()?.updateNavigationState(eventHist)
        }
        getViewModel()?.setProgress(newProgress)

        super.onProgressChanged(view, newProgress)
    }

    /**
     * The icon may be null, and it is passed on unchanged.
     */
    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        fragment ?: return

        getViewModel()?.setFavicon(icon)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        val currentFragment = fragment?: return;
        // Private tabs never report titles to the host, so onPageFinished is never called for
        // them.
        if (currentFragment.isPrivateTab) return

        getViewModel()?.onPageFinished(view, title)
    }

    /**
     * Only a tab that is not in front dismisses the view model's menu when its WebView asks for
     * focus.
     */
    override fun onRequestFocus(view: WebView?) {
        if (!isFragmentActive()) getViewModel()?.dismissMenu()
    }

    /**
     * Compares the fragment's tabId with MainActivity's current tab. With no fragment the left
     * side is null.
     */
    private fun isFragmentActive(): Boolean {
        return fragment?.tabId == MainActivity.currentTabId()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one custom view can be open at a time. A second one is turned down at once by
        // calling its hidden callback. The shown one is handed on with its callback, which is
        // called when full screen is left.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }

        customView = view

        // The view is recorded even for a background tab but not shown there, and any later
        // request is turned down until onHideCustomView clears it.
        if (isFragmentActive()) {
            getViewModel()?.showView(view, callback)
        }
    }

    /**
     * Returning true tells WebView that the chooser is handled, so the view model must answer
     * filePathCallback.
     */
    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        getViewModel()?.showFileChooser(filePathCallback, fileChooserParams)
        return true
    }

    // Binds this client to another fragment
    fun attachFragment(fragment: ExplorerFragment?) {
        // Passing null detaches the client, so the callbacks that check the fragment return early.
        this.fragment = fragment
    }

    override fun onHideCustomView() {
        // Clearing the field lets the next onShowCustomView be accepted.
        customView = null
        getViewModel()?.hideView()
    }

    /**
     * The requested orientation is ignored, and the view is handled like the two-argument call.
     */
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        onShowCustomView(view, callback)
    }
}
