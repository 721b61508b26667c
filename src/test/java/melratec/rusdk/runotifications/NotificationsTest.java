/*
 * Tests Notifications with Robolectric's notification and alarm shadows. A delay of 0 posts the
 * notification at once, while a positive delay sets a wakeup alarm whose PendingIntent posts it
 * when the alarm fires. Cancelling one notification removes the shown notification and its alarm,
 * while cancelling all removes only the shown ones. Each notification is identified by its tag,
 * since the notification id is always NOTIFICATION_ID.
 */
package melratec.rusdk.runotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import melratec.app.game.rushrally3.RushRally3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).setup().get();
    private final ShadowNotificationManager shown = shadowOf(activity.getSystemService(NotificationManager.class));
    private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

    private void assertShown(String tag, String title) {
        // Lookups use the tag with the fixed NOTIFICATION_ID, so two notifications differ only by
        // tag.
        Notification notification = shown.getNotification(tag, Notifications.NOTIFICATION_ID);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Race today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notifications.ANDROID_CHANNEL_ID, notification.getChannelId());
        int icon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        // A non-zero id proves the drawable exists, so the next equality cannot pass as 0 equal to
        // 0.
        assertNotEquals(0, icon);
        assertEquals(icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void postsAtOnceOrWhenItsAlarmFires() throws Exception {
        Notifications.scheduleNotification(activity, "now", "Now", "Race today", "app_icon", 1, 0);
        assertShown("now", "Now");

        Notifications.scheduleNotification(activity, "later", "Later", "Race today", "app_icon", 2, 60000);
        assertNull(shown.getNotification("later", Notifications.NOTIFICATION_ID));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm fires 60000 ms after the current elapsed-realtime clock, which the shadow does
        // not advance between scheduling and this check.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent delivers its broadcast, and idling the main looper
        // runs the receiver that posts the notification.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertShown("later", "Later");
    }

    @Test
    public void cancelsRemoveTheShownOneAndItsAlarmButCancelAllOnlyTheShown() {
        Notifications.scheduleNotification(activity, "now", "Now", "Race today", "app_icon", 1, 0);
        Notifications.scheduleNotification(activity, "later", "Later", "Race today", "app_icon", 2, 60000);

        Notifications.cancelAllNotifications(activity);
        assertEquals(0, shown.size());
        // The alarm for "later" survives cancelAllNotifications, while the shown "now"
        // notification is removed.
        assertEquals(1, alarms.getScheduledAlarms().size());

        Notifications.scheduleNotification(activity, "now", "Now", "Race today", "app_icon", 1, 0);
        // Cancelling "now" with id 1 removes the shown notification and leaves the alarm for
        // "later".
        Notifications.cancelNotification(activity, "now", 1);
        assertEquals(0, shown.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        Notifications.cancelNotification(activity, "later", 2);
        // Cancelling "later" with id 2 removes its alarm even though it was never shown.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
