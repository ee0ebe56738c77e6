package chrome;

import com.lanbetia.webexplorer.util.PermissionHelper;

/**
 * Forwards the system permission result to the WebView request, granting every resource the page
 * asked for, though only CAMERA was checked.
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
        request.grant(request.getResources());
    }

    @Override
    public void onAlreadyGranted(int code) {
        request.grant(request.getResources());
    }

    @Override
    public void onDenied(int code) {
        request.deny();
    }
}
