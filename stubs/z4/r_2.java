/*
 * Stand-in for Play services' TelemetryData (com.google.android.gms.common.internal.TelemetryData, under the shrunk
 * build's name), which this build does not use: the data that app.telemetry logs. This stand-in holds no fields, so
 * it writes nothing to a parcel. Only the members that the library copies in src/main/java call; see README.md,
 * "Stand-ins".
 */
package z4;

import android.os.Parcel;
import android.os.Parcelable;

public class r_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
