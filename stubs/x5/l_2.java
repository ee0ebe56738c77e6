/*
 * Stand-in for Play services' Task (com.google.android.gms.tasks.Task, under the shrunk build's name), which this
 * build does not use: what app.telemetry.TelemetryClient.b returns. None of its members is called. Only the members
 * that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package x5;

public class l_2 {
}
