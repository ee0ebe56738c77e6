/*
 * Tests permission requests and the routing of their answers by request code. Each request takes a
 * fresh code from PermissionHelper.nextRequestCode and goes to the system under that code. Answers
 * are handed to the static handleResult, which calls the listener that asked under that code once
 * and ignores any repeat. A permission already granted is answered at once through
 * onAlreadyGranted.
 */
package com.lanbetia.webexplorer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Listener calls in the order they arrive, each tagged with its request code.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Built freshly for each test, since JUnit creates a new instance of the class per test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String[] camera = {Manifest.permission.CAMERA};

    private final PermissionHelper.PermissionListener listener = new PermissionHelper.PermissionListener() {
        @Override
        public void onAlreadyGranted(int requestCode) {
            calls.add("already granted " + requestCode);
        }

        @Override
        public void onGranted(int requestCode) {
            calls.add("granted " + requestCode);
        }

        @Override
        public void onDenied(int requestCode) {
            calls.add("denied " + requestCode);
        }
    };

    /** Asks as the callers do, and returns the code the system was asked under. */
    private int ask() {
        // The code the system actually received is returned, and it is what handleResult is called
        // with.
        int code = PermissionHelper.nextRequestCode();
        new PermissionHelper(activity, listener, "", code).requestPermissions(camera, code);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(camera, request.requestedPermissions);
        return request.requestCode;
    }

    @Test
    public void answersReachTheListenerThatAskedUnderTheirCode() {
        // Two requests are left open at once, so an answer must find its own listener by code.
        int first = ask();
        int second = ask();
        // The activity hands its onRequestPermissionsResult on to handleResult.
        PermissionHelper.handleResult(second, camera, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionHelper.handleResult(first, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // An answer comes once; a repeat or an unknown code reaches nobody.
        PermissionHelper.handleResult(first, camera, new int[]{PackageManager.PERMISSION_GRANTED});

        // Once the app holds the camera permission, a new request is answered with
        // onAlreadyGranted for its own code and never reaches the system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int third = PermissionHelper.nextRequestCode();
        new PermissionHelper(activity, listener, "", third).requestPermissions(camera, third);

        // Three calls only: the repeated answer to the first request added nothing.
        assertEquals(List.of("denied " + second, "granted " + first, "already granted " + third), calls);
    }
}
