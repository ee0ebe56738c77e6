/*
 * Stand-in for Play services' TelemetryLoggingClient (com.google.android.gms.common.internal.TelemetryLoggingClient,
 * under the shrunk build's name), which this build does not use: the interface that app.telemetry.TelemetryClient
 * implements. Only the members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package z4;

import x5.l_2;

public interface t_2 {
    l_2 b(r_2 data);
}
