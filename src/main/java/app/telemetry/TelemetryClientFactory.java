/*
 * Supplies the telemetry API's connection object: b builds a TelemetryService, casting options to
 * u_2.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import y4.h_2;

import z4.u_2;

final class TelemetryClientFactory extends x4.a_2.a_3 {
  @Override
  public final x4.a_2.f_2 b(Context context, Looper looper, z4.d_2 settings, Object options, y4.c_2 connectionCallbacks, h_2 connectionFailedListener) {
    return new TelemetryService(context, looper, settings, (u_2) options, connectionCallbacks, connectionFailedListener);
  }
}
