/*
 * Stand-in for Play services' com.google.android.gms.dynamic.ObjectWrapper (the shrunk build names its package
 * "wrapper"), which this build does not use: the type of the argument of
 * com.google.android.gms.internal.ads.o00.zze. No member of it is called; see README.md, "Stand-ins".
 */
package wrapper;

public final class ObjectWrapper {
}
