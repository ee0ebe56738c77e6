/*
 * Routes one tab's WebView chrome events to the hosting activity and the shared TabList. New
 * windows become tabs, JavaScript dialogs bring their tab to the front, and progress, title,
 * favicon, full-screen and file-chooser events are forwarded to the host. Several handlers act
 * only when this client's tab is the one TabList reports as current. Camera requests pass through
 * a confirmation dialog and then a system permission request, whose result PermissionCallback
 * hands back to the page. Geolocation requests show a share dialog, first asking for the system
 * location permission when it is missing, and offer location settings when no provider is enabled.
 */
package chrome;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.java.TabList;
import com.lanbetia.webexplorer.util.PermissionHelper;

import browser.BrowserTab;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import core.AppSessionManager;
import core.TabHost;

/**
 * One instance is bound to one tab; several handlers compare tab.index with TabList's current
 * index or its tab count, so the index must stay in step with TabList.
 */
public class BrowserChromeClient extends WebChromeClient {

    private Activity activity;
    private BrowserTab tab;
    /**
     * Same object as activity, used through the TabHost interface for every forwarded event.
     */
    private TabHost host;
    private boolean promptShown;

    /**
     * When true, favicon and title callbacks are dropped; it is public so code outside this class
     * can set it, and nothing here changes it after construction.
     */
    public boolean ignoreEvents;

    public BrowserChromeClient(Activity activity, BrowserTab tab) {
        this.activity = activity;
        this.tab = tab;
        this.ignoreEvents = false;
        // The activity must also implement TabHost, otherwise this cast throws ClassCastException
        // when the client is constructed.
        this.host = (TabHost) activity;
        this.promptShown = false;
    }

    @Override
    public android.graphics.Bitmap getDefaultVideoPoster() {
        // BitmapFactory.decodeResource returns null when the resource can't be decoded as a
        // bitmap, and then a 1x1 transparent bitmap is returned instead so a non-null poster is
        // always given.
        android.graphics.Bitmap result = android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_play_circle_filled_white_24dp);
        if (result == null) {
            return createBlankBitmap();
        }

        return result;
    }

    @Override
    public android.view.View getVideoLoadingProgressView() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this.activity);
        // Inflated without a parent on each call, so a new view is returned every time and its
        // placement is left to the caller.
        return inflater.inflate(R.layout.video_loading_progress, null);
    }

    private android.graphics.Bitmap createBlankBitmap() {
        int[] colors = new int[1];
        colors[0] = android.graphics.Color.TRANSPARENT;
        // A single ARGB_8888 pixel holding Color.TRANSPARENT, so the poster draws nothing visible.
        return android.graphics.Bitmap.createBitmap(colors, 1, 1, android.graphics.Bitmap.Config.ARGB_8888);

    }

    /**
     * Reads the current index at call time, so the answer follows any later change to tab.index or
     * to TabList's selection.
     */
    private boolean isCurrentTab() {
        int currentIndex = TabList.getCurrentIndex();
        return currentIndex == this.tab.index;
    }

    /**
     * Returning false tells WebView no window was created; true commits to delivering resultMsg,
     * which is handed to TabList.addTabFromMessage. Background tabs and a full tab list are
     * refused, a user-initiated popup always opens a tab, and a script-initiated one opens only
     * while popup blocking is off. Example: a window.open from a timer in the current tab with
     * blocking enabled returns false. The new tab takes this tab's private flag.
     */
    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
        if (!this.isCurrentTab()) {
            return false;
        }

        // The dialog only informs; its OK button has no listener and the request is refused right
        // after it is shown.
        if (!TabList.canAddTab()) {
            new MaterialAlertDialogBuilder(this.activity)
                    .setTitle(R.string.too_many_windows_dialog_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(R.string.too_many_windows_dialog_message)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            return false;
        }

        if (userGesture) {
            TabList.addTabFromMessage(resultMsg, this.host, this.activity, this.tab.isPrivate());
            return true;
        }

        // Consulted only for popups that arrived without a user gesture.
        boolean blockPopups = AppSessionManager.getInstance().isPopupBlockingEnabled(this.activity);

        if (blockPopups) {
            return false;
        }

        TabList.addTabFromMessage(resultMsg, this.host, this.activity, this.tab.isPrivate());
        return true;
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {
        // Closes by this tab's index rather than by the window argument, so the tab closed is the
        // one this client belongs to.
        TabList.closeTabSelectingNeighbor(this.tab.index, this.activity);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
        // Brings the tab to the front and returns false so WebView's default dialog handling runs;
        // onJsConfirm and onJsPrompt below follow the same pattern.
        TabList.selectTab(this.tab.index, this.host);
        return false;
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
        TabList.selectTab(this.tab.index, this.host);
        return false;
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
        TabList.selectTab(this.tab.index, this.host);
        return false;
    }

    /**
     * The request object is held by the dialog lambdas and then by PermissionCallback until it is
     * granted or denied.
     */
    @Override
    public void onPermissionRequest(final android.webkit.PermissionRequest request) {
        // Only camera capture gets an explicit prompt; a request without video capture is denied.
        this.promptCameraPermission(request);
    }

    @Override
    public void onPermissionRequestCanceled(android.webkit.PermissionRequest request) {
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        // Forwarded with this tab's index before the base handling runs; unlike title and favicon
        // it ignores ignoreEvents and the bounds check.
        this.host.onProgressChanged(this.tab.index, newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, android.graphics.Bitmap image) {
        if (this.ignoreEvents) {
            return;
        }

        // Drops the event when the index lies past the end of TabList, e.g. index 3 when only
        // three tabs (0 to 2) exist.
        if (this.tab.index + 1 > TabList.getTabCount()) {
            return;
        }

        // The host receives the tab object itself, not only its index.
        this.host.onFaviconReceived(view, image, this.tab);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        if (this.ignoreEvents) {
            return;
        }

        if (this.tab.index + 1 > TabList.getTabCount()) {
            return;
        }

        // Private tabs never reach onUrlLoaded, so their titles are not passed on, while their
        // favicons above still are.
        if (this.tab.isPrivate()) {
            return;
        }

        this.host.onUrlLoaded(title, view, this.tab);
    }

    @Override
    public void onRequestFocus(android.webkit.WebView view) {
        // Switches tabs only when needed; a focus request from the current tab does nothing.
        if (!this.isCurrentTab()) {
            TabList.selectTab(this.tab.index, this.host);
        }
    }

    @Override
    public void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback) {
        // Custom views from background tabs are ignored and the host is not told.
        if (this.isCurrentTab()) {
            this.host.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        // Not limited to the current tab, unlike both show handlers, so any tab can end full
        // screen.
        this.host.exitFullScreen();
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView,
                                     android.webkit.ValueCallback<Uri[]> callback,
                                     android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true means the callback will be invoked later, here by the host;
        // fileChooserParams such as accepted types are not passed on.
        this.host.onShowFileChooser(callback);
        return true;
    }

    @Override
    public void onShowCustomView(android.view.View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // This orientation variant goes to enterFullScreen, while the two-argument variant above
        // goes to onShowCustomView.
        if (this.isCurrentTab()) {
            this.host.enterFullScreen(view, callback, requestedOrientation);
        }
    }

    /**
     * Builds a comma-separated list of localized names for video, audio and protected-media
     * resources, skipping any other resource; e.g. video plus audio yields the two strings joined
     * by ", ". Returns an empty string when none match.
     */
    public String describeResources(android.webkit.PermissionRequest request) {
        String[] resources = request.getResources();
        java.util.Vector<String> perms = new java.util.Vector<>();
        for (String resource : resources) {
            if (resource.equals(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                perms.add(this.activity.getResources().getString(R.string.resource_video_capture));
            } else if (resource.equals(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                perms.add(this.activity.getResources().getString(R.string.resource_audio_capture));
            } else if (resource.equals(android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                perms.add(this.activity.getResources().getString(R.string.resource_protected_media_id));
            }
        }

        if (perms.isEmpty()) {
            return "";
        }

        Enumeration<String> e = perms.elements();
        // The first element seeds the builder so separators fall only between items; this is valid
        // because the empty case already returned.
        StringBuilder sb = new StringBuilder(e.nextElement());
        while (e.hasMoreElements()) {
            sb.append(", ").append(e.nextElement());
        }

        return sb.toString();
    }

    /**
     * Maps each video-capture resource to the CAMERA permission; audio and protected media appear
     * in the message text but produce no system permission and are never granted.
     */
    private void promptCameraPermission(final android.webkit.PermissionRequest request) {
        List<String> perms = new ArrayList<>();
        String[] resources = request.getResources();
        for (String resource : resources) {
            if (resource.equals(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                perms.add(android.Manifest.permission.CAMERA);
            }
        }

        // Denied when no video capture was requested.
        if (perms.isEmpty()) {
            request.deny();
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
        // The message is filled with the request origin and the describeResources list; Allow
        // leads to a system CAMERA request, Deny answers the page at once.
        builder.setMessage(String.format(this.activity.getResources().getString(R.string.permissions_prompt_message), request.getOrigin(), this.describeResources(request)))
                .setPositiveButton(this.activity.getString(R.string.permissions_prompt_allow), (DialogInterface dialog, int which) ->
                        this.grantCameraAccess(request, perms, dialog, which))
                .setNegativeButton(this.activity.getString(R.string.permissions_prompt_deny), (DialogInterface dialog, int which) ->
                        denyRequest(request, dialog, which));
        builder.create().show();
    }

    private void grantCameraAccess(android.webkit.PermissionRequest request, List<String> permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The same fresh request code is passed both to the helper's constructor and to
        // requestPermissions.
        int code = PermissionHelper.nextRequestCode();
        PermissionHelper helper = new PermissionHelper(this.activity, new PermissionCallback(this, request), "", code);
        // PermissionCallback later grants only video capture, or denies the whole request.
        helper.requestPermissions(permissions.toArray(new String[permissions.size()]), code);
    }

    private static void denyRequest(android.webkit.PermissionRequest request, DialogInterface dialog, int which) {
        request.deny();
    }

    /**
     * Background tabs get no prompt and the callback is not invoked. If ACCESS_FINE_LOCATION is
     * already held, the share dialog appears, plus a settings dialog when GPS and network
     * providers are both off; otherwise an explanatory dialog comes first and the system request
     * follows on share.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
        this.promptShown = false;

        if (!this.isCurrentTab()) {
            return;
        }

        String[] permissions = new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (PermissionHelper.hasPermissions(permissions, this.activity)) {
            this.showLocationPermissionDialog(origin, callback);
            // Runs right after the share dialog is shown, so with providers off both dialogs are
            // up together.
            this.promptLocationSettings(origin);
        } else {
            this.showGeolocationPromptDialog(origin, callback);
        }
    }

    /**
     * The checkbox state becomes WebView's retain flag, so a checked box asks for the decision to
     * be remembered for this origin; denyGeolocation below does the same with allow false.
     */
    private static void allowGeolocation(final android.webkit.GeolocationPermissions.Callback callback, String origin, CheckBox checkBox, DialogInterface dialog, int which) {
        callback.invoke(origin, true, checkBox.isChecked());
    }

    private static void denyGeolocation(final android.webkit.GeolocationPermissions.Callback callback, String origin, CheckBox checkBox, DialogInterface dialog, int which) {
        callback.invoke(origin, false, checkBox.isChecked());
    }

    private void showLocationPermissionDialog(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
        // Only the displayed origin is shortened; the callback still gets the full origin
        String displayOrigin = origin;
        if (origin.length() > 50) {
            // Example: a 60-character origin shows its first 50 characters plus "...", 53
            // characters in all.
            displayOrigin = origin.subSequence(0, 50) + "...";
        }

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.activity);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View root = inflater.inflate(R.layout.geolocation_permission_prompt, null);
        CheckBox checkBox = root.findViewById(R.id.remember);
        TextView textView = root.findViewById(R.id.message);
        textView.setText(String.format(this.activity.getString(R.string.geolocation_permissions_prompt_message), displayOrigin));
        alertDialogBuilder.setView(root)
                .setCancelable(true)
                .setPositiveButton(this.activity.getString(R.string.geolocation_permissions_prompt_share), (dialog, which) ->
                        allowGeolocation(callback, origin, checkBox, dialog, which))
                .setNegativeButton(this.activity.getString(R.string.geolocation_permissions_prompt_dont_share), (dialog, which) ->
                        denyGeolocation(callback, origin, checkBox, dialog, which))
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Opens the system location source settings screen by its action string; nothing is
        // rechecked when the user returns.
        android.content.Intent intent = new android.content.Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.activity.startActivity(intent);
    }

    /**
     * Each provider check has its own try block, so an exception in one leaves that flag false
     * while the other check still runs.
     */
    private void promptLocationSettings(String origin) {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        android.location.LocationManager lm = (android.location.LocationManager) this.activity.getSystemService(android.content.Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The dialog appears only when both providers are off; GPS off but network on shows
        // nothing.
        if (!gps_enabled && !network_enabled) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
            builder.setTitle(origin)
                    .setMessage(this.activity.getString(R.string.pref_privacy_enable_geolocation))
                    .setPositiveButton(this.activity.getString(R.string.permissions_prompt_allow), (dialog, which) ->
                            this.openLocationSettings(dialog, which))
                    .setNegativeButton(this.activity.getString(R.string.permissions_prompt_deny), (dialog, which) ->
                            dismissDialog(dialog, which))
                    .create().show();
        }
    }

    /**
     * After "share", the system permission request follows; the site gets its answer from the
     * dialog shown once that permission is granted, or a denial when it is refused.
     */
    private void dismissAndRequestPermission(String origin, final GeolocationPermissions.Callback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        this.requestLocationPermission(origin, callback);
    }

    /**
     * Answers the page before dismissing, with the checkbox state as the retain flag.
     */
    private static void denyAndDismiss(final android.webkit.GeolocationPermissions.Callback callback, String origin, CheckBox checkBox, DialogInterface dialog, int which) {
        callback.invoke(origin, false, checkBox.isChecked());
        dialog.dismiss();
    }

    /**
     * Shown when the location permission is missing; unlike the other dialog it shows the full
     * origin and does not call setCancelable. Its checkbox affects only the deny answer, since
     * share leads to a second dialog with its own checkbox.
     */
    private void showGeolocationPromptDialog(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.activity);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View root = inflater.inflate(R.layout.geolocation_prompt_dialog, null);
        CheckBox checkBox = root.findViewById(R.id.remember);
        TextView textView = root.findViewById(R.id.message);
        textView.setText(String.format(this.activity.getString(R.string.geolocation_permissions_prompt_message), origin));
        alertDialogBuilder
                .setView(root)
                .setPositiveButton(this.activity.getString(R.string.geolocation_permissions_prompt_share), (dialog, which) ->
                        dismissAndRequestPermission(origin, callback, dialog, which))
                .setNegativeButton(this.activity.getString(R.string.geolocation_permissions_prompt_dont_share), (dialog, which) ->
                        denyAndDismiss(callback, origin, checkBox, dialog, which))
                .show();
    }

    /**
     * Granted and already-granted results both lead to the same share dialog and settings check
     * used when the permission was held from the start; a denial answers the page with allow and
     * retain both false.
     */
    private void requestLocationPermission(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
        String[] permissions = new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };


        int code = PermissionHelper.nextRequestCode();
        PermissionHelper helper = new PermissionHelper(this.activity, new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(int code) {
                showLocationPermissionDialog(origin, callback);
                promptLocationSettings(origin);
            }

            @Override
            public void onAlreadyGranted(int code) {
                showLocationPermissionDialog(origin, callback);
                promptLocationSettings(origin);
            }

            @Override
            public void onDenied(int code) {
                callback.invoke(origin, false, false);
            }
        }, "", code);
        helper.requestPermissions(permissions, code);
    }
}
