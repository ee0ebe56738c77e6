/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), a service this build does not rebuild.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Starts the stand-in SDK: nothing to set up, so the listener hears at once that it is ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize (stand-in)");
        // Runs before initialize returns, unlike the SDK.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
