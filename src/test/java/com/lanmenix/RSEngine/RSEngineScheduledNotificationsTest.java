/*
 * Tests scheduled local notifications end to end. createScheduledNotification sets an alarm and
 * stores its request code in "notifications_prefs". Firing that alarm posts the notification.
 * cancelAllNotifications removes pending alarms, posted notifications and the stored count.
 * Tapping a notification restarts MainActivity, which hands its payload to the engine.
 */
package com.lanmenix.RSEngine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSEngineScheduledNotificationsTest {

    @After
    public void close() {
        // Closing after every test, even a failing one, keeps a started game screen from leaking
        // into the next test.
        GameScreen.close();
    }

    @Test
    public void scheduledNotificationIsPostedCancelledAndTappingItHandsThePayloadOnce() {
        MainActivity activity = GameScreen.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences ids = activity.getSharedPreferences("notifications_prefs", 0);

        // The delay is given in seconds: 90 here becomes a trigger 90000 ms after now on the
        // elapsed-realtime clock.
        NativeInterface.createScheduledNotification("Your crops are ready", 7, 90, "harvest", "open_farm", "{\"field\":3}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 90000, alarm.triggerAtTime);
        // The pending intent's request code is the same id under which the notification is later
        // posted and stored in the preferences.
        int id = shadowOf(alarm.operation).getRequestCode();
        assertEquals(1, ids.getInt("Count", 0));
        // Ids are stored by index under "id_" keys next to a "Count" entry, so the first
        // notification lands in id_0.
        assertEquals(id, ids.getInt("id_0", 0));

        // The alarm's broadcast reaches the receiver, which posts the notification.
        alarms.fireAlarm(alarm);
        // The receiver posts asynchronously, so the test waits for the notification to appear.
        EngineLog.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification posted = shadowOf(notifications).getNotification(id);
        assertEquals("Your crops are ready", shadowOf(posted).getContentText());

        // A second, still pending notification is scheduled first, so cancelAllNotifications must
        // clear both an alarm and a posted notification.
        NativeInterface.createScheduledNotification("Come back", 8, 600, "visit", "open_farm", "{}");
        NativeInterface.cancelAllNotifications();
        assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The default of -1 tells a stored zero apart from a missing key, so this proves Count was
        // reset rather than removed.
        assertEquals(0, ids.getInt("Count", -1));

        // Tapping the notification starts the game with its content intent.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        // The saved intent is taken before closing, so it can start a fresh game screen exactly as
        // a tap would.
        GameScreen.close();
        ActivityController<MainActivity> game = GameScreen.start(tapped);
        // The payload is delivered when the window regains focus; the singleton list proves it is
        // delivered once, tagged local_notification.
        game.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(Collections.singletonList("nativeReceivedNotification(local_notification,{\"field\":3})"),
                EngineLog.calls("nativeReceivedNotification("));

        // Without an activity, tapping opens the app's launch screen.
        NativeInterface.scheduledNotifications.createScheduledNotification(null, "Farm", "Water the field", 9, 60, "water", "open_farm", "{}");
        ShadowAlarmManager.ScheduledAlarm withoutActivity = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(withoutActivity);
        EngineLog.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The notification is again posted under its alarm's request code.
        Notification launch = shadowOf(notifications).getNotification(shadowOf(withoutActivity.operation).getRequestCode());
        assertEquals(MainActivity.class.getName(), shadowOf(launch.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
