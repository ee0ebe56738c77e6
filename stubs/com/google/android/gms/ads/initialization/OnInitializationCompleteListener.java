/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), a service this build does not rebuild.
 * Only the members the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
