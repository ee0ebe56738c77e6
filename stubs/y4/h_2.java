/*
 * Stand-in for Play services' OnConnectionFailedListener
 * (com.google.android.gms.common.api.internal.OnConnectionFailedListener, under the shrunk build's name), which this
 * build does not use: a type that app.telemetry passes on. Only the members that the library copies in src/main/java
 * call; see README.md, "Stand-ins".
 */
package y4;

/**
 * Declares no onConnectionFailed, unlike Play services.
 */
public interface h_2 {
}
