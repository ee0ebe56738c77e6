/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (com.google.android.gms.internal.ads, under the shrunk
 * build's name), a service this build does not rebuild. It stands for the callback that oo0 hands each lo0 to. Only
 * the members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package com.google.android.gms.internal.ads;

interface d62 {
    void f(lo0 result);
}
