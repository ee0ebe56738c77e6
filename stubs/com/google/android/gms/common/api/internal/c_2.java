/*
 * Stand-in for Play services' TaskApiCall (com.google.android.gms.common.api.internal.TaskApiCall, under the shrunk
 * build's name), which this build does not use: the call that app.telemetry.TelemetryClient builds with a_2 and
 * hands to x4.d_2.d, which runs no call (see there), so the builder keeps nothing. Only the members that the library
 * copies in src/main/java call; see README.md, "Stand-ins".
 */
package com.google.android.gms.common.api.internal;

import app.common.Feature;

import y4.i_2;

public class c_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        public a_2 d(Feature... features) {
            return this;
        }

        public a_2 c(boolean autoResolveMissingFeatures) {
            return this;
        }

        public a_2 b(i_2 call) {
            return this;
        }

        /**
         * TaskApiCall's builder throws without a call; this one builds anyway.
         */
        public c_2 a() {
            return new c_2();
        }
    }
}
