/*
 * Determines, once per application context, whether the app runs as an instant app, caching the
 * answer in static fields under a class-level lock. When m_2.i() is true it asks
 * PackageManager.isInstantApp(); otherwise a loadable InstantAppsRuntime class counts as a yes and
 * its absence as a no. Passing a different application context clears and recomputes the cache.
 */
package app.permission;

import android.content.Context;

import d5.m_2;

public abstract class InstantAppChecker {

    private static Context appContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp(Context context) {

        final Context applicationContext = context.getApplicationContext();

        if ( appContext == null || cachedInstantApp == null || appContext != applicationContext ) {

            cachedInstantApp = null;
            if ( m_2.i() ) {
                cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = true;
                } catch ( ClassNotFoundException e ) {
                    cachedInstantApp = false;
                }
            }
            appContext = applicationContext;
        }
        return cachedInstantApp;
    }

}
