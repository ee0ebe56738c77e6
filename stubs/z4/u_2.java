/*
 * Stand-in for Play services' TelemetryLoggingOptions
 * (com.google.android.gms.common.internal.TelemetryLoggingOptions, under the shrunk build's name), which this build
 * does not use: the options of app.telemetry.TelemetryService. b() gives the extra arguments of the service request;
 * these options name no API, so the bundle is empty. Only the members that the library copies in src/main/java call;
 * see README.md, "Stand-ins".
 */
package z4;

import android.os.Bundle;

public class u_2 {
    public Bundle b() {
        return new Bundle();
    }
}
