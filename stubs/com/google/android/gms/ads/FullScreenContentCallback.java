/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), a service this build does not rebuild.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
