/*
 * Stand-in for Play services' Api (com.google.android.gms.common.api.Api, under the shrunk build's name), which this
 * build does not use: the API that app.telemetry.TelemetryClient is built for, with its client key, client builder
 * and client type. Only the members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package x4;

import android.content.Context;
import android.os.Looper;

public final class a_2 {
    /**
     * Ignores its arguments; Api rejects null ones.
     */
    public a_2(String name, a_3 clientBuilder, g_2 clientKey) {
    }

    public static final class g_2 {
    }

    public abstract static class a_3 {
        public abstract f_2 b(Context context, Looper looper, z4.d_2 settings, Object options,
                y4.c_2 connectionCallbacks, y4.h_2 connectionFailedListener);
    }

    public interface f_2 {
    }
}
