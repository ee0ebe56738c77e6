/*
 * Stand-in for Play services' RemoteCall (com.google.android.gms.common.api.internal.RemoteCall, under the shrunk
 * build's name), which this build does not use: the call that app.telemetry.TelemetryLogCallback implements. Only
 * the members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package y4;

public interface i_2 {
    void a(Object client, Object taskSource);
}
