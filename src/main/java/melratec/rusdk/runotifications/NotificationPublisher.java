/*
 * Broadcast receiver that posts a prebuilt notification when the alarm set by
 * Notifications.scheduleNotification fires. The notification, its tag and its id all travel as
 * extras of the received intent.
 */
package melratec.rusdk.runotifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TAG = "notification-tag";
    public static String NOTIFICATION = "notification";

    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        // A missing id defaults to 0. Tag and id together identify the posted notification, so
        // posting again with the same pair replaces it.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String tag = intent.getStringExtra(NOTIFICATION_TAG);
        Notifications.DebugLogInternal("NotificationPublisher.onReceive, Tag: " + tag + ", ID: " + id);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(tag, id, notification);
    }
}
