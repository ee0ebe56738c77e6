/*
 * Stand-in for Play services' binder proxy of IClientTelemetryService (play-services-base), which this build does
 * not use: the service interface that app.telemetry.TelemetryService makes from the service's binder.
 * logTelemetryData is the service's one-way call 1. Only the members that the library copies in src/main/java call;
 * see README.md, "Stand-ins".
 */
package app.telemetry;

import android.os.IBinder;
import android.os.Parcel;

import app.binder.RemoteProxy;

import z4.r_2;

public final class TelemetryServiceProxy extends RemoteProxy {
    TelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public void logTelemetryData(r_2 data) {
        Parcel request = obtainRequestParcel();
        request.writeTypedObject(data, 0);
        transactOneway(1, request);
    }
}
