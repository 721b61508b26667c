/*
 * Builds, schedules and cancels local notifications for an activity. scheduleNotification first
 * makes sure the single notification channel exists. It then either posts at once or hands the
 * built notification to an AlarmManager alarm whose broadcast NotificationPublisher receives.
 * Every notification uses NOTIFICATION_ID 0, so the caller's string id acts as the tag that tells
 * them apart, and the caller's requestCode identifies the pending alarm. cancelNotification needs
 * both values to match what was scheduled.
 */
package melratec.rusdk.runotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class Notifications {

    // One channel for all notifications
    public static final String ANDROID_CHANNEL_ID = "com.melratec.rusdk.runotifications.LEADERBOARD";
    public static final String ANDROID_CHANNEL_NAME = "Leaderboard Notifications";
    public static final int NOTIFICATION_ID = 0;

    /**
     * Static flag, so the channel setup and its log lines run once per process.
     */
    private static boolean ms_bCreatedChannel = false;

    public static void DebugLogInternal(String out) {
        Log.i("RuNotifications", "RuNotifications_Java::"+out);
    }

    Notifications() {
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (!ms_bCreatedChannel) {
            // Below API 26 nothing is created, but the flag is still set so the check is not
            // repeated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(
                        ANDROID_CHANNEL_ID, // Channel ID
                        ANDROID_CHANNEL_NAME, // Channel name
                        importance
                );

                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
            DebugLogInternal("Created notification channel!");
            DebugLogInternal("To schedule, add this to the manifest! - <receiver android:name=\"melratec.rusdk.runotifications.NotificationPublisher\" />");
            ms_bCreatedChannel = true;
        }
    }

    public static void scheduleNotification(Activity activity, String inID, String title, String text, String icon, int requestCode, long delayMilliseconds) {
        Context context = activity.getApplicationContext();

        // Create channel first thing, need to do on api 26 before setting any notifications
        createNotificationChannel(context);

        // Create the notification
        DebugLogInternal("scheduleNotification! ID: " + inID +
                ", Delay: " + delayMilliseconds + "ms, Info: " + title + ", " + text);
        DebugLogInternal("Notification must have a valid icon -> Check : " + icon);

        // Looks the icon up by drawable resource name in the activity's package. getIdentifier
        // returns 0 when no such drawable exists.
        int drawableID = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());

        Intent notificationIntent = new Intent(context, activity.getClass());
        // Tapping the notification reopens this activity class. CLEAR_TOP with SINGLE_TOP brings
        // an existing instance forward instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one content
        // PendingIntent, which each call updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
                .setSmallIcon(drawableID)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // A delay of zero or less posts immediately instead of scheduling.
        if (delayMilliseconds > 0) {
            // Now schedule it
            Intent notificationIntentAlarm = new Intent(context, NotificationPublisher.class);
            notificationIntentAlarm.putExtra(NotificationPublisher.NOTIFICATION_TAG, inID);
            notificationIntentAlarm.putExtra(NotificationPublisher.NOTIFICATION_ID, NOTIFICATION_ID);
            notificationIntentAlarm.putExtra(NotificationPublisher.NOTIFICATION, notification);
            // The requestCode tells alarms apart. Scheduling again with the same code updates the
            // extras of the existing PendingIntent, and setting an alarm with that PendingIntent
            // replaces the earlier alarm.
            PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, requestCode, notificationIntentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            // Time is measured since boot, so wall-clock changes do not move the alarm. For
            // example, a delay of 60000 fires one minute after this call and wakes the device if
            // it is asleep.
            long futureInMillis = SystemClock.elapsedRealtime() + delayMilliseconds;
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntentAlarm);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(inID, NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes any shown notification with this tag and cancels the pending alarm. The
     * PendingIntent built here matches the scheduled one because intent matching ignores extras,
     * so the same component and requestCode are enough.
     */
    public static void cancelNotification(Activity activity, String inID, int requestCode) {
        DebugLogInternal("cancelNotification! ID: " + inID);
        Context context = activity.getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(inID, NOTIFICATION_ID);

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Clears only notifications already shown. Alarms still pending stay in place and will post
     * later.
     */
    public static void cancelAllNotifications(Activity activity) {
        DebugLogInternal("cancelAllNotifications!");
        Context context = activity.getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }
}
