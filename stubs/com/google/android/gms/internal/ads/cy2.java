/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads, under the shrunk
 * build's name), a service this build does not rebuild. It stands for the value handed to w91.y. Only the members
 * that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package com.google.android.gms.internal.ads;

class cy2 {
}
