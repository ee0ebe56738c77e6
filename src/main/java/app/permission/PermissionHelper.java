/*
 * Thin wrapper over one Context for permission and package queries. Most methods forward to
 * Context or PackageManager and let their exceptions pass through. isCallerInstantApp and
 * isPackageOfUid work on a calling uid and choose between two strategies: platform calls when
 * m_2.i() or m_2.d() returns true, and fallbacks otherwise.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import d5.m_2;

/**
 * Wraps permission checks and package manager lookups for a context.
 */
public class PermissionHelper {

    protected final Context context;

    /**
     * @param context A context.
     */
    public PermissionHelper( final Context context ) {this.context = context;}

    /**
     * See {@link Context#checkCallingOrSelfPermission(String)}.
     */
    public int checkSelfPermission( final String permission ) {
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * See {@link PackageManager#checkPermission(String, String)}
     */
    public int checkPackagePermission( final String permission, final String packageName ) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * See {@link PackageManager#getApplicationInfo(String, int)}
     */
    public ApplicationInfo getAppInfo( final String packageName, final int flags ) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Return only the app's label.
     *
     * @param packageName The package name.
     * @return The app's label.
     * @throws PackageManager.NameNotFoundException If the packageMangager can't find the package.
     */
    public CharSequence getAppLabel( final String packageName ) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * Returns a raw Pair: first the label CharSequence, second the icon Drawable, both from one
     * ApplicationInfo lookup that throws if the package is unknown.
     */
    public androidx.core.util.Pair getAppLabelAndIcon( String packageName ) throws PackageManager.NameNotFoundException {
        final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
        return androidx.core.util.Pair.create(
                context.getPackageManager().getApplicationLabel(ai),
                context.getPackageManager().getApplicationIcon(ai));
    }

    /**
     * See {@link PackageManager#getPackageInfo(java.lang.String, int)}
     */
    public PackageInfo getPackageInfo( final String packageName, final int flags ) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * @return True iff the calling app is an instant app.
     */
    public boolean isCallerInstantApp() {
        // A call from this process's own uid is answered by the cached InstantAppChecker result
        // for this context.
        if ( Binder.getCallingUid() == android.os.Process.myUid() )
            return InstantAppChecker.isInstantApp(context);

        else if ( m_2.i() ) {
            // Another caller is resolved to a package name; when m_2.i() is false or the uid has
            // no name, the caller is reported as not an instant app.
            String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if ( name != null )
                return context.getPackageManager().isInstantApp(name);
            else return false;

        } else return false;
    }

    public final boolean isPackageOfUid( int callingUid, String packageName ) {
        if ( m_2.d() ) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                if ( appOps == null )
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");

                // checkPackage throws SecurityException when the uid does not own the package,
                // which turns into false; a null AppOpsManager raises NullPointerException
                // instead, which is not caught.
                appOps.checkPackage(callingUid, packageName);

                return true;

            } catch ( SecurityException ignore ) {
            }
            return false;
        } else {
            // Fallback scan for an exact name match: a uid owning [p1, p2] with packageName p2
            // returns true, while a null name or unknown uid returns false.
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(callingUid);
            if ( packageName != null && packagesForUid != null ) {
                for ( int i = 0; i < packagesForUid.length; i++ ) {
                    if ( packageName.equals(packagesForUid[i]) ) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
