/*
 * Stand-in for Play services' ClientSettings (com.google.android.gms.common.internal.ClientSettings, under the
 * shrunk build's name), which this build does not use: a type that app.telemetry passes on. Only the members that
 * the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package z4;

public class d_2 {
}
