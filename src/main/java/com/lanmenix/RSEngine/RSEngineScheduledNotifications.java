/*
 * Schedules local notifications through AlarmManager, keeps their ids in SharedPreferences so they
 * can be cancelled later, and subscribes to a push messaging service whose callbacks only log. The
 * constructor creates the default notification channel on Android O and later from the delegate's
 * string resources and stores its id in a static field that the builder reads.
 * createScheduledNotification builds the notification, puts it inside a broadcast intent for
 * RSEngineNotificationAlarmReceiver, sets an alarm and appends the id to the stored list.
 * cancelAllNotifications removes shown notifications, cancels each stored alarm and empties the
 * list. The static mApplicationContext is assigned only when create or cancel receives a non-null
 * activity, and loadIdsFromPrefs and saveIdsToPrefs read it.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltenix.push.external.DTDActionButton;
import com.eltenix.push.external.DTDMessaging;
import com.eltenix.push.external.DTDPushListener;
import com.eltenix.push.external.DTDPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RSEngineScheduledNotifications implements DTDPushListener {

	private static String TAG = "RSEngineScheduledNotifications";
	
	/**
	 * Name of the private SharedPreferences file where the scheduled ids are stored under "Count"
	 * and "id_0" to "id_<Count-1>".
	 */
	private static String namePreferences = "notifications_prefs";
	private static String keyNotificationIdBase = "notification_id_";
	private static String keyMinIntentId = "min_intent_id";
	private static String keyMaxIntentId = "max_intent_id";
	
    public static String notificationTAG = "RSEngineScheduledNotifications";

	/**
	 * Stays "default" until the constructor runs on Android O or later and replaces it with the
	 * delegate's channel id; being static, every instance builds with the last value set.
	 */
	private static String defaultChannelId = "default";

    RSEngineScheduledNotificationsDelegate notificationDelegate;

    /**
     * Static, so it is shared by all instances and keeps the last application context passed in
     * through an activity.
     */
    private static Context mApplicationContext;

	/**
	 * A null activity falls back to MainActivityBase.shared(). Channels exist only from Android O,
	 * so on older releases nothing is created and NotificationCompat ignores the channel id.
	 */
	public RSEngineScheduledNotifications(Activity activity, RSEngineScheduledNotificationsDelegate delegate) {
        notificationDelegate = delegate;

        if(activity == null)
            activity = MainActivityBase.shared();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
            // The delegate returns resource ids that are turned into strings here; the delegate
            // must be non-null on this path because it is dereferenced.
            CharSequence channelName = activity.getResources().getString(notificationDelegate.getNotificationsDefaultChannelName());
            String description = activity.getResources().getString(notificationDelegate.getNotificationsDefaultChannelDescription());
            defaultChannelId = activity.getResources().getString(notificationDelegate.getNotificationsDefaultChannelID());

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(defaultChannelId, channelName, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
	    }
    }

    /**
     * The push SDK is initialized with the activity first, then this object is set as listener,
     * then the service is started.
     */
    public void SubscribeNotificationsServer(Activity activity) {
        DTDMessaging.INSTANCE.initialize(activity);
        DTDMessaging.INSTANCE.setPushListener(this);
        DTDMessaging.INSTANCE.startPushService();
    }

    void createScheduledNotification(Activity activity, String title, String message, int notificationId, int timeInSecond, String subText, String action, String actionBody)
	{
        if(activity != null)
            mApplicationContext = activity.getApplicationContext();

        Log.d(TAG, "createScheduledNotification : "+title);
		// Request code for both PendingIntents and the key kept for cancelling: the low 32 bits of
		// the current time, made positive, minus a random 0 to 1024. Example: with (int)millis
		// 1,000,000 and a random part rounding to 300, id is 999,700.
		Integer id = Math.abs((int)System.currentTimeMillis()) - (int)Math.round(Math.random() * 1024);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplicationContext, defaultChannelId)
									.setContentTitle(title)
									.setContentText(message)
									.setPriority(NotificationCompat.PRIORITY_DEFAULT)
									.setAutoCancel(true);

		// Without a delegate the icon resource is 0.
		builder.setSmallIcon(notificationDelegate != null ? notificationDelegate.getSmallIconDrawable() : 0);

	    // The screen opened on tap is the activity's class, or the app's launch screen without one.
	    Intent notificationIntent = activity != null ? new Intent(mApplicationContext, activity.getClass())
	    		: mApplicationContext.getPackageManager().getLaunchIntentForPackage(mApplicationContext.getPackageName());
	    // Read back by GameViewFragment.tryToResume, which hands the payload to the engine.
	    notificationIntent.putExtra(RSEngineNotificationAlarmReceiver.LOCAL_NOTIFICATION_TAG, true);
	    // The same id is carried in the tap intent, next to the payload string.
	    notificationIntent.putExtra("id", (int) id);
	    notificationIntent.putExtra("payload", actionBody);
	    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
	    // intent, and FLAG_MUTABLE states mutability as Android 12 and later require.
	    PendingIntent contentIntent = PendingIntent.getActivity(mApplicationContext, 
	    												id, 
	    												notificationIntent, 
        												PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
	    
		builder.setContentIntent(contentIntent);

		// Built now, so title and text are fixed at scheduling time; the built Notification
		// travels as a Parcelable extra inside the alarm intent.
		Notification notification = builder.build();

	    Intent alarmIntent = new Intent(mApplicationContext, RSEngineNotificationAlarmReceiver.class);
	    alarmIntent.putExtra(RSEngineNotificationAlarmReceiver.NOTIFICATION_ID_TAG, id);
	    alarmIntent.putExtra(RSEngineNotificationAlarmReceiver.NOTIFICATION_TAG, notification);
	 
	    // Uses id as request code with an intent naming only the receiver class;
	    // cancelAllNotifications relies on that, since PendingIntent matching ignores extras.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
	    // Delay is relative to elapsedRealtime, which keeps counting in deep sleep, and WAKEUP
	    // wakes the device. The 1000L keeps the product in long: 60 seconds gives now plus 60,000
	    // ms, and large delays cannot overflow int.
	    long futureInMillis = SystemClock.elapsedRealtime() + (timeInSecond * 1000L);
	    AlarmManager alarmManager = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
		// A failure to set the alarm is printed and ignored; the id is still saved below.
		try
		{
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
		}
		catch (Exception exp) { exp.printStackTrace(); }


		// Read, append and write back, so the list grows with each call until
		// cancelAllNotifications clears it.
		List<Integer> localIds = loadIdsFromPrefs();
		localIds.add(id);
		saveIdsToPrefs(localIds);
	}

	/**
	 * cancelAll removes every notification this app is currently showing, not only scheduled ones;
	 * the stored alarms are then cancelled one by one.
	 */
	void cancelAllNotifications(Activity activity)
	{
        if(activity != null)
            mApplicationContext = activity.getApplicationContext();

        Log.d(TAG, "cancelAllNotifications");

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mApplicationContext);
		notificationManager.cancelAll();

		AlarmManager alarmManager = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);

		List<Integer> localIds = loadIdsFromPrefs();

		for (int k = 0; k < localIds.size(); k++) {

	    Integer id = localIds.get(k);

		Intent notificationIntent = new Intent(mApplicationContext, RSEngineNotificationAlarmReceiver.class);
	    // A fresh intent for the receiver with the stored request code matches the alarm's
	    // PendingIntent even without the original extras.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
		try
		{
			alarmManager.cancel(pendingIntent);
		}
		catch (Exception exp) { exp.printStackTrace(); }

        }

        // Writing the empty list leaves only Count = 0 in the file.
        localIds.clear();
        saveIdsToPrefs(localIds);
	}

	/**
	 * Reads Count, then id_0 to id_<Count-1>; a missing key reads as 0 and an empty file gives an
	 * empty list.
	 */
	List<Integer> loadIdsFromPrefs()
	{
		SharedPreferences prefs = mApplicationContext.getSharedPreferences(namePreferences, Context.MODE_PRIVATE);
		List<Integer> array = new ArrayList<Integer>();

	    int size = prefs.getInt("Count", 0);
	    
	    for(int i=0; i<size; i++){
	    	String key = "id_" + i;
	    	Integer id = prefs.getInt(key, 0);
            array.add(id);
        }

        return array;
	}

	/**
	 * editor.clear wipes the whole file before the list is written back. Example: [5, 9] is stored
	 * as Count=2, id_0=5, id_1=9. apply updates the in-memory copy at once and writes to disk in
	 * the background.
	 */
	void saveIdsToPrefs(List<Integer> ids)
	{
        SharedPreferences prefs = mApplicationContext.getSharedPreferences(namePreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.clear();
	    editor.putInt("Count", ids.size());
	    
	    for(int i=0; i<ids.size(); i++){
	    	String key = "id_" + i;
	    	Integer id = ids.get(i);
	    	editor.putInt(key, id);
        }
        
        editor.apply();
	}

    /**
     * None of the push callbacks changes any state; each only logs what it receives.
     */
    @Override
	public void onPushNotificationOpened(DTDPushMessage pushMessage, DTDActionButton actionButton) {
		Log.d(TAG, "onPushNotificationOpened : title : " + pushMessage.getTitle(mApplicationContext));
		Log.d(TAG, "onPushNotificationOpened : body : " + pushMessage.getBody());
	}

	@Override
	public void onPushNotificationReceived(Map<String, String> map) {
		Log.d(TAG, "onPushNotificationReceived : " + map.toString());
	}

	@Override
	public void onPushServiceRegistrationFailed(String s) {
		Log.d(TAG, "onPushServiceRegistrationFailed : " + s);
	}

	@Override
	public void onPushServiceRegistrationSuccessful(String s) {
		Log.d(TAG, "onPushServiceRegistrationSuccessful : " + s);
	}

}
