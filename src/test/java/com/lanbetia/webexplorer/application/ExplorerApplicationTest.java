package com.lanbetia.webexplorer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExplorerApplicationTest {

    /**
     * Counts only the "AppOpenAd" lines that start with "load". Each one is one ad requested.
     */
    private static long adLoads() {
        return ShadowLog.getLogsForTag("AppOpenAd").stream().filter(l -> l.msg.startsWith("load")).count();
    }

    @Test
    public void adsStartOnceAndOnlyWhenAllowed() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExplorerApplication);
        ExplorerApplication app = (ExplorerApplication) RuntimeEnvironment.getApplication();
        // On a device the manifest's startup provider runs with the process; Robolectric creates it when first asked.
        app.getContentResolver().acquireContentProviderClient("com.lanbetia.webexplorer.androidx-startup").close();
        // A started activity puts the process in the foreground, which the ad manager checks
        // before loading.
        Robolectric.buildActivity(Activity.class).setup();
        // A manager an earlier test's main screen started stays on ProcessLifecycleOwner (one per JVM) and may load too.
        long before = adLoads();

        app.initializeAds(false);
        assertEquals(before, adLoads());

        // The app-open ad manager starts and, the app being in the foreground, loads an ad.
        app.initializeAds(true);
        assertEquals(before + 1, adLoads());

        // A second start is refused: no second manager loads another ad.
        app.initializeAds(true);
        assertEquals(before + 1, adLoads());
    }
}
