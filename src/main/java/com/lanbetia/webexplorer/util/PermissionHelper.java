/*
 * Asks for runtime permissions and routes the answers back through a static table of listeners.
 * requestPermissions reports denied when there is no activity and already granted when every
 * permission is held. Otherwise it asks, first showing the rationale dialog if any permission
 * needs one and a rationale is given. ask records the listener under its code before the system
 * request. handleResult later takes that entry out and calls onGranted only when there is at least
 * one result and every result is granted.
 */
package com.lanbetia.webexplorer.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks for runtime permissions. Each request takes its own code from nextRequestCode; the
 * activity passes its onRequestPermissionsResult on to handleResult, which hands the answer to the
 * listener that asked under that code.
 */
public class PermissionHelper {

    public interface PermissionListener {
        void onAlreadyGranted(int requestCode);

        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

    /**
     * Shared by all helpers and guarded by the class lock, which synchronized nextRequestCode also
     * holds; an entry stays until its answer arrives.
     */
    private static final SparseArray<PermissionListener> pending = new SparseArray<>();
    private static int lastRequestCode = 1000;

    private final Activity activity;
    private final PermissionListener listener;
    private final String rationale;

    /**
     * @param rationale shown before asking again a permission the user refused once; an empty one
     *                  asks straight away
     */
    public PermissionHelper(Activity activity, PermissionListener listener, String rationale, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        this.rationale = rationale;
    }

    /**
     * Codes stay within the low 16 bits that FragmentActivity accepts.
     */
    public static synchronized int nextRequestCode() {
        // For example, 1000 becomes 1000 % 65535 + 1 = 1001 and 65535 becomes 1, so codes cycle
        // through 1..65535 and are never 0.
        lastRequestCode = lastRequestCode % 0xFFFF + 1;
        return lastRequestCode;
    }

    public static boolean hasPermissions(String[] permissions, Activity activity) {
        // A null activity counts as not granted.
        if (activity == null)
            return false;
        // An empty array passes this loop and counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        if (activity == null) {
            listener.onDenied(requestCode);
            return;
        }
        if (hasPermissions(permissions, activity)) {
            listener.onAlreadyGranted(requestCode);
            return;
        }
        boolean explain = false;
        for (String permission : permissions)
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (explain && !TextUtils.isEmpty(rationale)) {
            // Because the dialog cannot be cancelled, one of its two buttons always decides, so
            // the listener gets an answer or the request is made.
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(permissions, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onDenied(requestCode))
                    .setCancelable(false)
                    .show();
        } else {
            ask(permissions, requestCode);
        }
    }

    private void ask(String[] permissions, int requestCode) {
        synchronized (PermissionHelper.class) {
            // The listener is stored before the request, so the answer finds it; a second request
            // under the same code replaces the earlier listener.
            pending.put(requestCode, listener);
        }
        // The answer arrives in the activity's onRequestPermissionsResult, which must call
        // handleResult.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * An answer without results (the request was interrupted) counts as denied.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener;
        synchronized (PermissionHelper.class) {
            // Reading and removing under the same lock means each code is answered at most once.
            listener = pending.get(requestCode);
            pending.remove(requestCode);
        }
        // Codes that were never stored or were already answered are ignored.
        if (listener == null)
            return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            listener.onGranted(requestCode);
        else
            listener.onDenied(requestCode);
    }
}
