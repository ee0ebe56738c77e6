/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads, under the shrunk
 * build's name), a service this build does not rebuild. It stands for the listener that l11 implements. Only the
 * members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package com.google.android.gms.internal.ads;

interface w91 {
    void O(de0 data);

    void y(cy2 value);
}
