/*
 * Stand-in for Play services' GmsClient (com.google.android.gms.common.internal.GmsClient, under the shrunk build's
 * name), which this build does not use: the base of app.telemetry.TelemetryService. With no Play services to bind
 * to, it never connects, so D() (the connected service) throws as the real one does before a connection. Only the
 * members that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package z4;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.common.Feature;

public abstract class g_2 implements x4.a_2.f_2 {
    /**
     * Ignores every argument, unlike Play services, which keeps them for connecting.
     */
    protected g_2(Context context, Looper looper, int serviceId, d_2 settings, y4.c_2 connectionCallbacks,
            y4.h_2 connectionFailedListener) {
    }

    protected abstract Bundle A();

    protected abstract String E();

    protected abstract String F();

    protected abstract boolean I();

    public abstract int h();

    protected abstract IInterface s(IBinder binder);

    public abstract Feature[] v();

    public final IInterface D() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
