/*
 * Posts a prebuilt Notification when this receiver's broadcast arrives. The intent carries the
 * Notification under NOTIFICATION_TAG and its id under NOTIFICATION_ID_TAG, and a missing id
 * defaults to 0. Posting with an id already in use replaces the notification shown under that id.
 * Any exception is logged instead of thrown.
 */
package com.lanmenix.RSEngine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RSEngineNotificationAlarmReceiver extends BroadcastReceiver {
    public static String LOCAL_NOTIFICATION_TAG = "RSENGINE_LOCAL_NOTIFICATION_TAG";
    @Override
    public void onReceive(Context context,Intent intent) {

        try {
            Log.i(TAG, "Notification scheduled to manager");

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION_TAG);
            int id = intent.getIntExtra(NOTIFICATION_ID_TAG, 0);
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            Log.i(TAG, "Failed to issue notification. " + e.toString());
        }
    }


    public static final String NOTIFICATION_ID_TAG = "NOTIFICATION_ID";
    public static final String NOTIFICATION_TAG = "NOTIFICATION";
    private static String TAG = "RSEngineNotificationAlarmReceiver";
}
