/*
 * Stand-in for Play services' PlatformVersion (com.google.android.gms.common.util.PlatformVersion, under the shrunk
 * build's name), which this build does not use: the platform checks of app.permission. Only the members that the
 * library copies in src/main/java call; see README.md, "Stand-ins".
 */
package d5;

import android.os.Build;

public final class m_2 {
    // At least KitKat (API 19).
    public static boolean d() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // At least Oreo (API 26).
    public static boolean i() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
