/*
 * Carries one telemetry record. Its a method casts its arguments to TelemetryService and m_2, logs
 * the record through the service's proxy, then calls c(null) on the m_2.
 */
package app.telemetry;

import x5.m_2;

import y4.i_2;

import z4.r_2;

public final class TelemetryLogCallback implements i_2 {
  public final r_2 data;

  public TelemetryLogCallback(r_2 data) {
    this.data = data;
  }

  @Override
  public final void a(Object client, Object taskSource) {
    TelemetryService service = (TelemetryService) client;
    m_2 completionSource = (m_2) taskSource;
    TelemetryServiceProxy proxy = (TelemetryServiceProxy) service.D();
    proxy.logTelemetryData(data);
    completionSource.c(null);
  }
}
