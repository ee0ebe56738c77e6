package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity changes; a subclass reacts to them after calling super.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Empty body, so an instance of this class itself ignores every broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
