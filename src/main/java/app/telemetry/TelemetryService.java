/*
 * Service connection for client telemetry, built by TelemetryClientFactory. It keeps the u_2
 * options so that A can return their b() bundle. Its string methods give the service interface
 * name and start action, and s turns a binder into the TelemetryServiceProxy that
 * TelemetryLogCallback uses.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import y4.h_2;

import z4.g_2;
import z4.u_2;

public final class TelemetryService extends g_2 {
  private final u_2 options;

  public TelemetryService(Context context, Looper looper, z4.d_2 settings, u_2 options, y4.c_2 connectionCallbacks, h_2 connectionFailedListener) {
    super(context, looper, 270, settings, connectionCallbacks, connectionFailedListener);
    this.options = options;
  }

  @Override
  protected final Bundle A() {
    return options.b();
  }

  @Override
  protected final String E() {
    // This is the same descriptor that s passes to queryLocalInterface.
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String F() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  protected final boolean I() {
    return true;
  }

  @Override
  public final int h() {
    return 203400000;
  }

  @Override
  protected final IInterface s(IBinder binder) {
    TelemetryServiceProxy proxy;
    // A null binder gives null. A binder whose local interface is already a proxy is reused, and
    // any other binder is wrapped in a new proxy.
    if (binder == null) {
      proxy = null;
    } else {
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      if (localInterface instanceof TelemetryServiceProxy) {
        proxy = (TelemetryServiceProxy) localInterface;
      } else {
        proxy = new TelemetryServiceProxy(binder);
      }
    }
    return proxy;
  }

  @Override
  public final app.common.Feature[] v() {
    return app.binder.Features.FEATURES;
  }
}
