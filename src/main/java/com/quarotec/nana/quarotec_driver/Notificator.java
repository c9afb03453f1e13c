/*
 * Builds notifications on one of two channels: an alerting "request" channel or a quiet "status"
 * channel. The shared builder method serves LocationUpdateService's foreground notice and
 * notifyNewRequest, whose alert flag picks the channel. Request notifications open the dashboard
 * when tapped.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Posts the app's notifications.
 */
class Notificator {
    /**
     * Posted together with the request id as the tag, so notifications differ by tag. A repeated
     * id replaces its earlier notification.
     */
    private static final int REQUEST_NOTIFICATION = 1;

    /**
     * Shows a new request, one notification per request id, opening the dashboard when tapped.
     *
     * @param alert whether it sounds and vibrates
     */
    static void notifyNewRequest(Context context, QueuedRequest request, boolean alert) {
        Intent intent = new Intent(context, ActivityDashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request id's hash is the request code, so distinct requests usually get distinct
        // PendingIntents. FLAG_UPDATE_CURRENT updates one that already matches instead of creating
        // another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, request.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = builder(context, alert)
                .setContentTitle(request.msgTitle)
                .setContentText(request.msgBody)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(request.id, REQUEST_NOTIFICATION, builder.build());
    }

    /**
     * A builder on the alerting channel (sound and vibration) or on the quiet one.
     */
    static NotificationCompat.Builder builder(Context context, boolean alert) {
        String channel = alert ? "request" : "status";
        // Channels exist only from Android O; below that, NotificationCompat ignores the channel
        // id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channel, alert ? "Order baru" : "Status driver",
                            alert ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.logokecil);
        if (alert) {
            // Below Android O these defaults decide sound and vibration; from O the channel's
            // importance decides them.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }
        return builder;
    }
}
