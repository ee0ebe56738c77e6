/*
 * Stand-in for Play services' GoogleApi (com.google.android.gms.common.api.GoogleApi, under the shrunk build's
 * name), which this build does not use: the base of app.telemetry.TelemetryClient. With no Play services to run it,
 * a call is handed to no service, so the task that d() returns never completes. Only the members that the library
 * copies in src/main/java call; see README.md, "Stand-ins".
 */
package x4;

import android.content.Context;

import com.google.android.gms.common.api.internal.c_2;

import x5.l_2;

public abstract class d_2 {
    /**
     * Ignores all arguments; GoogleApi rejects null ones.
     */
    protected d_2(Context context, x4.a_2 api, Object options, a_2 settings) {
    }

    public final l_2 d(c_2 call) {
        return new l_2();
    }

    public static final class a_2 {
        public static final a_2 c = new a_2();
    }
}
