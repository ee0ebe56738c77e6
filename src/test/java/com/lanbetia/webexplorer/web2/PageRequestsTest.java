/*
 * Robolectric tests that start the main screen with an emptied tab table and drive the front tab's
 * WebChromeClient the way a WebView would. They cover opening and closing windows, geolocation and
 * camera or microphone prompts, the file chooser and full-screen video, plus the tab's
 * WebViewClient for intent links. The setup method fills the shared fields, and each test then
 * calls a callback and answers the app's dialogs by clicking their buttons. Where the system is
 * asked for a permission, the test feeds the activity a grant or a refusal and checks what the
 * page's callback received.
 */
package com.lanbetia.webexplorer.web2;

import static com.lanbetia.webexplorer.web2.MainActivityTest.launcher;
import static com.lanbetia.webexplorer.web2.MainActivityTest.onQueue;
import static com.lanbetia.webexplorer.web2.MainActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.views.ExplorerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A page's requests, sent to its tab's ExplorerChromeClient as the WebView sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class PageRequestsTest {

    private MainActivity main;
    private ExplorerFragment tab;
    /**
     * Chrome client of the tab that is in front when setup ends; openWindow instead reads the
     * client of whichever tab is in front at that moment.
     */
    private WebChromeClient chrome;

    @Before
    public void startMainScreen() throws InterruptedException {
        // Clearing the stored tabs on the database queue before the screen starts lets a test
        // count tabs from one, as the window test asserts after a refused request.
        onQueue(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).tabDao().clearAll());
        main = MainActivityTest.startScreen(launcher()).get();
        // Queued work must finish before the current fragment and its WebView are read.
        settle();
        tab = main.getCurrentFragment();
        chrome = tab.getWebView().getWebChromeClient();
    }

    @After
    public void closeScreens() {
        MainActivityTest.closeScreens();
    }

    /**
     * Only ExplorerFragment instances count as tabs, so other fragments held by the manager never
     * change a tab count.
     */
    private List<ExplorerFragment> pages() {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExplorerFragment).map(f -> (ExplorerFragment) f).collect(Collectors.toList());
    }

    /**
     * onCreateWindow expects a Message whose obj is a WebViewTransport; openWindow later reads
     * that transport to see which WebView was handed back to the page.
     */
    private Message windowRequest() {
        Message message = new Handler(Looper.getMainLooper()).obtainMessage();
        message.obj = tab.getWebView().new WebViewTransport();
        return message;
    }

    /** The page in the front tab opens a window: a new tab in front, whose WebView goes back to the page. */
    private ExplorerFragment openWindow(boolean userGesture) throws InterruptedException {
        Message request = windowRequest();
        WebView.WebViewTransport transport = (WebView.WebViewTransport) request.obj;
        ExplorerFragment opener = main.getCurrentFragment();
        int tabs = pages().size();
        // The second argument is false because the window is not a dialog; a true result means the
        // client took the request.
        assertTrue(opener.getWebView().getWebChromeClient().onCreateWindow(opener.getWebView(), false, userGesture, request));
        settle();
        // Exactly one tab is added per accepted window.
        assertEquals(tabs + 1, pages().size());
        ExplorerFragment popup = main.getCurrentFragment();
        assertFalse(popup == opener);
        assertFalse(popup.isPrivateTab());
        // The transport must carry the popup's own WebView, so the opening page is linked to the
        // new tab.
        assertSame(popup.getWebView(), transport.getWebView());
        return popup;
    }

    /**
     * Builds one result per requested permission, all granted or all denied; for two requested
     * permissions and grant true, that is {GRANTED, GRANTED}. On a grant the shadow application
     * also holds the permissions, so later checks by the app see them as held. The result goes
     * back under the request's own code.
     */
    private void answerSystem(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the first one still showing that
     * holds the given view, where an id of 0 matches any dialog; callers use it only while a
     * prompt is expected to be on screen.
     */
    private static AlertDialog dialogWith(int viewId) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; ; i--) {
            android.app.Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && (viewId == 0 || dialog.findViewById(viewId) != null)) return (AlertDialog) dialog;
        }
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowOpenNeedsAUserGestureWhilePopupsAreBlocked() throws InterruptedException {
        // With block_popups at its starting value, a window without a user gesture is refused and
        // no tab is added.
        assertFalse(chrome.onCreateWindow(tab.getWebView(), false, false, windowRequest()));
        settle();
        assertEquals(1, pages().size());
        openWindow(true);
        // With popup blocking off, a window without a gesture opens too.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("block_popups", false).commit();
        // Once the preference is false, the same request without a gesture is accepted.
        openWindow(false);
    }

    @Test
    public void windowCloseClosesTheTab() throws InterruptedException {
        ExplorerFragment popup = openWindow(true);
        // The close request goes to the popup's own client, not to the opener's.
        popup.getWebView().getWebChromeClient().onCloseWindow(popup.getWebView());
        settle();
        // Only the first tab remains, and it is back in front.
        assertEquals(List.of(tab), pages());
        assertSame(tab, main.getCurrentFragment());
    }

    @Test
    public void geolocationAsksThenAnswersThePage() {
        List<String> answers = new ArrayList<>();
        String origin = "https://maps.example/";
        // No system permission yet: the app explains, asks the system, then asks about the site.
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
        // Pressing the newest dialog that holds the remember box leads to the system request, so
        // the page is still unanswered at this point.
        press(dialogWith(R.id.remember), DialogInterface.BUTTON_POSITIVE);
        assertTrue(answers.isEmpty());
        answerSystem(true);
        AlertDialog site = dialogWith(R.id.remember);
        ((CheckBox) site.findViewById(R.id.remember)).setChecked(true);
        press(site, DialogInterface.BUTTON_POSITIVE);
        // The callback gets the origin, allow true, and retain true because the box was checked.
        assertEquals(List.of(origin + " true true"), answers);

        // With the permission held, the site is asked about at once.
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
        // The permission is now held, so the site dialog comes first; declining it leaves the box
        // unchecked, giving allow false and retain false.
        press(dialogWith(R.id.remember), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(origin + " false false", answers.get(1));

        // The system permission refused: the page hears no.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
        press(dialogWith(R.id.remember), DialogInterface.BUTTON_POSITIVE);
        // The refused system request alone decides the answer, even though the dialog was
        // accepted.
        answerSystem(false);
        assertEquals(origin + " false false", answers.get(2));
    }

    /**
     * Fake PermissionRequest that records its answer as a string, which stays none until grant or
     * deny is called. grant joins the granted resources with commas, so the string also shows the
     * order the client passed them in.
     */
    static class MediaRequest extends PermissionRequest {
        final String[] resources;
        String answer = "none";

        MediaRequest(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("https://meet.example/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] granted) { answer = "granted " + String.join(",", granted); }
        @Override public void deny() { answer = "denied"; }
    }

    @Test
    public void cameraAndMicrophoneAreGrantedOnlyAfterTheSystemPermission() {
        MediaRequest call = new MediaRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(call);
        // dialogWith(0) takes the newest showing dialog of any kind.
        press(dialogWith(0), DialogInterface.BUTTON_POSITIVE);
        // Video maps to CAMERA and audio to RECORD_AUDIO, and both are asked for in one request in
        // that order.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The page gets no answer until the system replies.
        assertEquals("none", call.answer);
        answerSystem(true);
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "," + PermissionRequest.RESOURCE_AUDIO_CAPTURE, call.answer);

        // Only the microphone is refused; the camera granted above stays held.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MediaRequest microphone = new MediaRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        press(dialogWith(0), DialogInterface.BUTTON_POSITIVE);
        answerSystem(false);
        // A refused system request ends in deny rather than a partial grant.
        assertEquals("denied", microphone.answer);

        // With the microphone setting off, a call gets the camera alone.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("microphone", false).commit();
        MediaRequest cameraOnly = new MediaRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(cameraOnly);
        press(dialogWith(0), DialogInterface.BUTTON_POSITIVE);
        // With the microphone setting off, the audio resource is dropped and only video is
        // granted, though the page asked for both.
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, cameraOnly.answer);
    }

    @Test
    public void aLinkToAnotherAppCannotNameTheActivity() {
        // Names this app's settings activity by component; the second link carries it inside a
        // selector (SEL).
        String settings = main.getPackageName() + "/com.lanbetia.webexplorer.activity.SettingsActivity";
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (String link : List.of("intent:#Intent;component=" + settings + ";end", "intent:#Intent;SEL;component=" + settings + ";end")) {
            // Main-frame GET navigation with a user gesture and no redirect.
            WebResourceRequest navigation = new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(link); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return true; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
            };
            // The client returns false for both links.
            assertFalse(link, tab.webClient.shouldOverrideUrlLoading(tab.getWebView(), navigation));
        }
        // Neither link showed a dialog or started an activity.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fileChooserReturnsThePickedFileAndNoneOnCancel() {
        List<Uri[]> answers = new ArrayList<>();
        // Open mode for a single file of any type, with no title, no file name hint and capture
        // off.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        Uri picked = Uri.parse("content://files.example/photo.jpg");
        chrome.onShowFileChooser(tab.getWebView(), answers::add, params);
        // The client starts an activity for a result; the test takes its intent so it can answer
        // it.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // RESULT_OK with data reaches the page as an array holding just the picked Uri.
        assertArrayEquals(new Uri[] {picked}, answers.get(0));

        chrome.onShowFileChooser(tab.getWebView(), answers::add, params);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        // A cancel with no data reaches the page as null, and each chooser answers exactly once,
        // giving two entries in all.
        assertNull(answers.get(1));
    }

    @Test
    public void fullScreenVideoShowsAndLeaves() {
        // Records which path ran the custom view's callback.
        List<String> hidden = new ArrayList<>();
        View video = new View(main);
        chrome.onShowCustomView(video, () -> hidden.add("by back"));
        // The video is attached to the window's decor view, and the window is set to full screen.
        assertSame(main.getWindow().getDecorView(), video.getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back removes the video, clears the full-screen flag and runs the callback.
        main.onBackPressed();
        assertNull(video.getParent());
        assertEquals(List.of("by back"), hidden);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This hide adds nothing to hidden: the next entry asserted below is by page, not a second
        // by back.
        chrome.onHideCustomView();

        // The page leaves full screen itself.
        chrome.onShowCustomView(video, () -> hidden.add("by page"));
        assertSame(main.getWindow().getDecorView(), video.getParent());
        // When the page leaves full screen, the view is removed and its own callback runs.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals("by page", hidden.get(1));
    }
}
