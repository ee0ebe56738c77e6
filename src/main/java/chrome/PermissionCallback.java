package chrome;

import com.lanbetia.webexplorer.util.PermissionHelper;

/**
 * Forwards the system permission result to the WebView request, granting only video capture, the
 * one resource CAMERA was checked for.
 */
class PermissionCallback implements PermissionHelper.PermissionListener {
    final BrowserChromeClient chromeClient;
    final android.webkit.PermissionRequest request;

    PermissionCallback(BrowserChromeClient chromeClient, android.webkit.PermissionRequest request) {
        this.chromeClient = chromeClient;
        this.request = request;
    }

    @Override
    public void onGranted(int code) {
        request.grant(new String[]{android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE});
    }

    @Override
    public void onAlreadyGranted(int code) {
        request.grant(new String[]{android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE});
    }

    @Override
    public void onDenied(int code) {
        request.deny();
    }
}
