/*
 * Client for the client-telemetry API. All instances share one API object built from
 * TelemetryClientFactory. Its b method wraps a data record in a TelemetryLogCallback and places
 * it, with the client-telemetry feature and a false flag, in a c_2 value. It passes that value to
 * the inherited d and returns d's result.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.c_2;

import x5.l_2;

import z4.r_2;
import z4.t_2;
import z4.u_2;

public final class TelemetryClient extends x4.d_2 implements t_2 {
  public static final int NO_FLAGS = 0;

  private static final x4.a_2.g_2 clientSettings = new x4.a_2.g_2();

  private static final x4.a_2.a_3 factory = new TelemetryClientFactory();

  private static final x4.a_2 API = new x4.a_2("ClientTelemetry.API", factory, clientSettings);

  public TelemetryClient(Context context, u_2 settings) {
    super(context, API, settings, x4.d_2.a_2.c);
  }

  @Override
  public final l_2 b(r_2 data) {
    TelemetryLogCallback callback = new TelemetryLogCallback(data);

    c_2.a_2 builder = c_2.a();
    builder.d(app.binder.Features.CLIENT_TELEMETRY_FEATURE);
    builder.c(false);
    builder.b(callback);
    c_2 registration = builder.a();
    
    return d(registration);
  }
}
