/*
 * Keeps one ongoing notification posted for a private session and removes it when the service is
 * destroyed. startSession and stopSession start and stop the service by intent. A bound client
 * gets the service through LocalBinder and registers itself with setActivity. Each plain start
 * creates the channel and posts the notification. A tap on it sends ACTION_CLOSE back to
 * onStartCommand, which runs the registered listener's deferred action if one is set and then
 * stops the service.
 */
package com.lanbetia.webexplorer.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanbetia.webexplorer.R;

import core.DeferredActionListener;

/**
 * Shows the ongoing notification of a private session while private tabs are open. Tapping it
 * closes the private tabs through the bound activity.
 */
public class SessionNotificationService extends Service {

    /**
     * Marks a start that came from tapping the notification, as opposed to a plain start.
     */
    private static final String ACTION_CLOSE = "com.lanbetia.webexplorer.CLOSE_PRIVATE_TABS";
    private static final String CHANNEL_ID = "private_session";
    /**
     * The same id is used to post and to cancel, so posting again replaces the earlier
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    /**
     * Stays null until a bound client calls setActivity; a tap before then only stops the service.
     */
    private DeferredActionListener activity;

    public class LocalBinder extends Binder {
        public SessionNotificationService getService() {
            return SessionNotificationService.this;
        }
    }

    public static void startSession(Context context) {
        context.startService(new Intent(context, SessionNotificationService.class));
    }

    public static void stopSession(Context context) {
        context.stopService(new Intent(context, SessionNotificationService.class));
    }

    public void setActivity(DeferredActionListener activity) {
        this.activity = activity;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action falls through and posts the notification.
        if (intent != null && ACTION_CLOSE.equals(intent.getAction())) {
            if (activity != null) {
                activity.runDeferredAction();
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8, and creating a channel that already
        // exists does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.private_session_title), NotificationManager.IMPORTANCE_LOW));
        }
        Intent close = new Intent(this, SessionNotificationService.class).setAction(ACTION_CLOSE);
        // The tap intent uses FLAG_IMMUTABLE, which newer Android versions require, and request
        // code 0 with the same intent, so repeated posts reuse one PendingIntent.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.private_session_title))
                .setContentText(getString(R.string.private_session_close))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, close, PendingIntent.FLAG_IMMUTABLE))
                .build());
        // Not sticky, so if the process is killed the service is not restarted and the
        // notification is not posted again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, and therefore this same instance.
        return binder;
    }
}
