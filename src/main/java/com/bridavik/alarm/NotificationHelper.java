/*
 * Wraps a Context to create two high-importance notification channels with blue lights and
 * vibration, and builds notifications for them. The constructor registers both channels every time
 * it runs. getNotification1 and getNotification2 return builders bound to the primary and
 * secondary channel, and notify posts a built notification under the caller's id. The
 * NotificationManager is fetched once and cached in a field. NotificationChannel needs Android O,
 * and both receivers only construct this class behind that version check.
 */
package com.bridavik.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import com.bridavik.popdiary.R;

class NotificationHelper extends ContextWrapper {
    /**
     * These ids equal the literal "default" and "second" channel ids that the receivers pass to
     * NotificationCompat on older systems.
     */
    public static final String PRIMARY_CHANNEL = "default";
    public static final String SECONDARY_CHANNEL = "second";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Create first channel
        NotificationChannel chan1 = new NotificationChannel(PRIMARY_CHANNEL, getString(R.string.setting_175), NotificationManager.IMPORTANCE_HIGH);
        chan1.enableLights(true);
        chan1.setLightColor(Color.BLUE);
        chan1.enableVibration(true);
        // The pattern alternates wait and vibrate times in milliseconds: wait 1 s, vibrate 1 s,
        // then wait 1 s.
        chan1.setVibrationPattern(new long[]{1000, 1000, 1000});
        // PRIVATE hides the content on a secure lock screen, while the second channel uses PUBLIC
        // and shows it in full.
        chan1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(chan1);
        // Second channel
        NotificationChannel chan2 = new NotificationChannel(SECONDARY_CHANNEL, getString(R.string.setting_197), NotificationManager.IMPORTANCE_HIGH);
        chan2.enableLights(true);
        chan2.setLightColor(Color.BLUE);
        chan2.enableVibration(true);
        chan2.setVibrationPattern(new long[]{1000, 1000, 1000});
        chan2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(chan2);
    }

    public Notification.Builder getNotification1(String title, String body, int resources, PendingIntent pending) {
        // Primary-channel builder used for weekday reminders. Auto-cancel removes the notification
        // once it is tapped.
        return new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(resources)
                .setContentIntent(pending)
                .setAutoCancel(true);
    }

    /**
     * Secondary-channel builder used for special-day reminders. It is otherwise identical to the
     * primary one.
     */
    public Notification.Builder getNotification2(String title, String body, int resources, PendingIntent pending) {
        return new Notification.Builder(getApplicationContext(), SECONDARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(resources)
                .setContentIntent(pending)
                .setAutoCancel(true);
    }

    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Lazy lookup, first triggered by the constructor's channel creation, so later notify calls
     * reuse the same manager.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
