/*
 * Stand-in for Play services' TaskCompletionSource (com.google.android.gms.tasks.TaskCompletionSource, under the
 * shrunk build's name), which this build does not use: app.telemetry.TelemetryLogCallback completes it with c().
 * Nothing here reads its task, so the result is kept for no one. Only the members that the library copies in
 * src/main/java call; see README.md, "Stand-ins".
 */
package x5;

public class m_2 {
    private Object result;

    public void c(Object result) {
        // Repeats overwrite; TaskCompletionSource throws.
        this.result = result;
    }
}
