/*
 * Base activity for the engine's game. onCreate starts attribution, cross-promo, offerwall and
 * Facebook helpers, builds two nested container layouts, and registers notification, purchase,
 * keyboard and game-center providers with NativeInterface. Subclasses supply the resource wizard,
 * prepare-resources fragment, purchase and game-center objects and ids through abstract factories.
 * The resource wizard's start and finish callbacks switch the content between the
 * prepare-resources fragment and the game view fragment. The activity also feeds accelerometer
 * readings and shake detection to native code and closes on a double back press. It publishes
 * itself in the static inst so static helpers can reach it.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.pellazo.CrossPromoHelper;
import com.facebook.FacebookSdk;

import java.util.Map;

public abstract class MainActivityBase extends FragmentActivity implements IKeyboardControlClient, SensorEventListener, ResourceWizardBase.IResourceWizardListener
{

	/**
	 * Generated once per process, so a recreated activity reuses the same container ids and the
	 * fragment manager can put restored fragments back into them.
	 */
	private static int CONTENT_FRAGMENT_CONTAINER_ID = RSEngineUtilities.generateViewId();
	private static int PERSISTENT_FRAGMENT_CONTAINER_ID = RSEngineUtilities.generateViewId();
	
	/**
	 * Set in onCreate and never cleared here. Static callers such as openUrl, GetRect and
	 * NativeFacebookHelper dereference it.
	 */
	public static MainActivityBase inst = null;
	public static MainActivityBase shared() {
	    return inst;
	}
	
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private SensorManager mSensorManager;
	/**
	 * True when the display's unrotated orientation is portrait. onSensorChanged uses it to choose
	 * the axis mapping.
	 */
	private static boolean mNaturalOrientationPortrait = true;
		
	private OfferwallManager mOfferwallManager = null;
	protected StatisticsManager mStatisticsManager = null;
	public StatisticsManager getStatisticManager()
	{
		return mStatisticsManager;
	}

	private FacebookHelper mFacebookHelper = null;
	public FacebookHelper getFacebook()
	{
		return mFacebookHelper;
	}
	
    /**
     * Milliseconds allowed between two back presses for the second one to close the activity.
     */
    private static long backPressInterval = 1500;
    /**
     * Time of the last counted back press, with 0 meaning none yet.
     */
    long backPressedMillis = 0L;
    Toast currentToast;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		// Published before anything else, so static callers can reach this activity through
		// shared().
		inst = this;
		AppsFlyerLib.getInstance().init(getAppsFlyerAppId(), new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				Log.d(TAG, "AppsFlyerConversionListener::onConversionDataSuccess\n" + map.toString());

			}

			@Override
			public void onConversionDataFail(String s) {
				Log.d(TAG, "AppsFlyerConversionListener::onConversionDataFail: " + s );
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				Log.d(TAG, "AppsFlyerConversionListener::onAppOpenAttribution\n" + map.toString());
			}

			@Override
			public void onAttributionFailure(String s) {
				Log.d(TAG, "AppsFlyerConversionListener::onAttributionFailure: " + s );
			}
		}, this.getApplicationContext());

		CrossPromoHelper.setCurrentActivity(this);

	    mOfferwallManager = new OfferwallManager();
	    OfferwallManager.setActivity(this);

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		mFacebookHelper = new FacebookHelper();
		
		//----------------------------------------------
		//Setup view below
		RelativeLayout contentFragmentContainer = new RelativeLayout(this);		
		contentFragmentContainer.setId(CONTENT_FRAGMENT_CONTAINER_ID);
		RelativeLayout persistentFragmentContainer = new RelativeLayout(this);		
		persistentFragmentContainer.setId(PERSISTENT_FRAGMENT_CONTAINER_ID);
		// The persistent container is hidden and nested inside the content container. It hosts the
		// resource wizard fragment, so that fragment's views are not shown.
		persistentFragmentContainer.setVisibility(View.GONE);
		contentFragmentContainer.addView(persistentFragmentContainer);
		
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //hide navigation bar
		decorView.setSystemUiVisibility(uiOptions);
		
		//----------------------------------------------
		setContentView(contentFragmentContainer);
				
		// Only on a fresh start. After recreation the fragment manager restores the wizard and the
		// current content fragment itself, so adding them again would duplicate them.
		if(savedInstanceState == null)
		{
			ResourceWizardBase resourceWizardFragment = createResourceWizard(this);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(PERSISTENT_FRAGMENT_CONTAINER_ID, resourceWizardFragment, ResourceWizardBase.FRAGMENT_TAG);
			ft.disallowAddToBackStack();
			ft.commit();
		}
		
		if(savedInstanceState == null)
		{
			setPrepareResourcesLayout();
		}

		NativeInterface.scheduledNotificationsInit(getGameNotificationDelegate());
		
		// A factory may return null, and that provider is then not registered.
		IInAppPurchase iap = createInAppPurchases(this);
		if(iap != null)
		{
			NativeInterface.initInAppPurchases(iap);
		}

		NativeInterface.setKeyboardProvider(this);
		
		IGameCenter gameCenter = createGameCenter(this);
		if(gameCenter != null)
		{
			NativeInterface.setGameCenterProvider(gameCenter);
		}
		
		detectNaturalOrientation();

		backPressedMillis = 0L;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();

	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
    
    public abstract ResourceWizardBase createResourceWizard(Activity mainActivity);
    public abstract PrepareResourcesFragmentBase createPrepareResourcesFragment();
    public abstract IInAppPurchase createInAppPurchases(Activity mainActivity);
    public abstract IGameCenter createGameCenter(Activity mainActivity);
    public abstract String getAppsFlyerAppId();
	public abstract RSEngineScheduledNotificationsDelegate getGameNotificationDelegate();
	
	public abstract boolean getAdvertisingTrackingLimited();
	public abstract String getAdvertisingId();

	/**
	 * Replaces the content fragment with the game view fragment and hands it the resource
	 * containers. It does nothing when a fragment with that tag already exists. If commit throws
	 * IllegalStateException because the state is already saved, the switch is dropped with a
	 * warning.
	 */
	public void setGameLayout(ResourceContainerInfo[] resourceContainerInfoArray)
	{
		Log.i(TAG, "SET OPENGL VIEW");
		
		FragmentManager fm = getSupportFragmentManager();
		GameViewFragment f = (GameViewFragment)fm.findFragmentByTag(GameViewFragment.FRAGMENT_TAG);
		if(f == null)
		{
			f = new GameViewFragment();
			f.setResourceContainerInfoArray(resourceContainerInfoArray);				
			FragmentTransaction ft = fm.beginTransaction();
	    	ft.replace(CONTENT_FRAGMENT_CONTAINER_ID, f, GameViewFragment.FRAGMENT_TAG);
	    	try
	    	{
	    		ft.commit();
	    	}
	    	catch(IllegalStateException e)
	    	{
	    		Log.w(TAG, "setGameLayout for lost activity");
	    	}
		}
	}

	/**
	 * Shows the subclass's prepare-resources fragment in the content container unless one with its
	 * tag already exists. A commit after the state is saved is dropped with a warning.
	 */
	public void setPrepareResourcesLayout()
	{
		Log.i(TAG, "SET PREPARE RESOURCES VIEW");

		FragmentManager fm = getSupportFragmentManager();
		PrepareResourcesFragmentBase f = (PrepareResourcesFragmentBase)fm.findFragmentByTag(PrepareResourcesFragmentBase.FRAGMENT_TAG);
		if(f == null)
		{
			f = createPrepareResourcesFragment();
			FragmentTransaction ft = fm.beginTransaction();
	    	ft.replace(CONTENT_FRAGMENT_CONTAINER_ID, f, PrepareResourcesFragmentBase.FRAGMENT_TAG);
	    	try
	    	{
	    		ft.commit();
	    	}
	    	catch(IllegalStateException e)
	    	{
	    		Log.w(TAG, "setPrepareResourcesLayout for lost activity");
	    	}
		}
	}


	public OfferwallManager getOfferwallManager()
	{
		return mOfferwallManager;
	}

	public static void openUrl(final String url)
	{
	    MainActivityBase.shared().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
	            try
	            {
	            	String urlString = url;
	            	if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
	        	    {
	            		urlString = "http://" + urlString;
	        	    }
	            	
	                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
	                MainActivityBase.shared().startActivityForResult(i, 1111111);
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
			}
		});
	}	

	@Override
    protected void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
    @Override 
    public void onBackPressed() 
    {
    	// Native code, and then the cross-promo helper, get the first chance to consume the press.
    	if(NativeInterface.onBackPressed(this))
    	{
    		return;
    	}
    	
    	if(CrossPromoHelper.onBackPressed() == 1)
		{
			return;
		}
		
        // Two presses within backPressInterval close the activity. The check delta > 0 ignores a
        // clock that moved backwards.
        long t = System.currentTimeMillis();
        if (backPressedMillis > 0L) 
        {
        	long delta = t - backPressedMillis;
            // For example, presses at 10000 and 11200 ms give a delta of 1200, which is under
            // 1500, so the activity closes. A gap of 2000 instead restarts the wait.
            if ((delta > 0) && (delta < backPressInterval))
            {            	    
            	super.onBackPressed();
            	try
            	{
            		currentToast.cancel();
            	}
            	catch(Exception e)
				{
					
				}				
                return;
            }
        }
        // Otherwise this press becomes the new reference time and the hint toast is shown.
        backPressedMillis = t;
        currentToast = Toast.makeText(this, getLocalizedStatusString(ENUM_STRING_IDS.STRING_BACK_PRESSED_AGAIN), (int)backPressInterval);
        currentToast.show();
    }
    
    private boolean isFocused = true;
	/**
	 * True only when the screen is on, the keyguard is not restricting input, and the window has
	 * focus as last reported to onWindowFocusChanged.
	 */
	public boolean isWindowActive()
	{
		PowerManager powerManager = (PowerManager) getSystemService(Activity.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardOff = !keyguardManager.inKeyguardRestrictedInputMode();
		
		return isScreenOn && isKeyguardOff && isFocused;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		isFocused = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		// Each time focus returns, full-screen immersive sticky flags are applied, going beyond
		// the single hide-navigation flag set in onCreate.
		if (hasFocus) 
		{
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		// Focus changes are forwarded to the game fragment. Before that fragment exists, the
		// lookup gives null and the resulting exception is swallowed.
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			GameViewFragment f = (GameViewFragment)fm.findFragmentByTag(GameViewFragment.FRAGMENT_TAG);
			f.onWindowFocusChanged(hasFocus);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	public View getGameView()
	{
		try
		{
			// The game view is the first child of the wrapper layout, and any exception yields
			// null.
			RelativeLayout glViewWrapper = RSEngineMainActivityHelper.findGameViewLayout(this);
			return glViewWrapper.getChildAt(0);
		}
		catch(Exception e)
		{
			
		}
		return null;		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to both the Facebook helper and native code, with no filtering by
		// request code here.
		mFacebookHelper.onActivityResult(this, requestCode, resultCode, data);
		NativeInterface.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void OnResourceWizardStarted() 
	{
		// Posted with runOnUiThread so the fragment transaction runs on the UI thread.
		this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				setPrepareResourcesLayout();
			}
		});
	}

	@Override
	public void OnResourceWizardFinished(final boolean success, final ResourceContainerInfo[] resourceContainerInfoArray) 
	{
		
		// On success the game view is shown with the wizard's containers. On failure the screen
		// goes back to prepare-resources.
		if(success)
		{
			this.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					setGameLayout(resourceContainerInfoArray);
				}
			});
		}
		else
		{
			this.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					setPrepareResourcesLayout();
				}
			});
		}
	}

	/**
	 * Gets the sensor manager and default accelerometer on first use, then registers this activity
	 * with a fresh ShakeDetector. delay is in milliseconds and becomes a microsecond sampling
	 * period, so 20 gives 20000. The registerListener result is returned, and any exception
	 * becomes false.
	 */
	public boolean accelerometerStart(int delay)
	{
		if(mSensorManager == null)
		{
			mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		}
		
		if(mSensorManager != null && mAccelerometer == null)
		{
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		
		try
		{
			mShakeDetector = new ShakeDetector();
			return mSensorManager.registerListener(this, mAccelerometer, delay * 1000);
		}
		catch(Exception e)
		{
			Log.w(TAG, "mSensorManager.registerListener exception. No accelerometer?!");
			return false;
		}
	}

	/**
	 * Unregisters this listener. An exception, such as from calling before any start, is logged
	 * and ignored.
	 */
	public void accelerometerStop()
	{
		try
		{
			mSensorManager.unregisterListener(this, mAccelerometer);
		}
		catch(Exception e)
		{
			Log.w(TAG, "mSensorManager.unregisterListener exception. No accelerometer?!");
		}
	}
		
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	private void detectNaturalOrientation()
	{
		// A portrait configuration at 90 or 270 degrees, or a landscape one at 0 or 180, means the
		// unrotated display is landscape, so the flag becomes false. Every other combination keeps
		// it true.
		int configOrientation = getResources().getConfiguration().orientation;
		int displayRotation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE) ).getDefaultDisplay().getRotation();
		mNaturalOrientationPortrait = true;
		if (	(configOrientation == Configuration.ORIENTATION_PORTRAIT 
			&&	(displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270))		
		)
		{
			mNaturalOrientationPortrait = false;
		}
		if (   (configOrientation == Configuration.ORIENTATION_LANDSCAPE
			&& 	(displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180))
		)
		{
			mNaturalOrientationPortrait = false;
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// The shake detector sees every event before the axes are mapped.
		boolean detectedShake = mShakeDetector.onSensorChanged(event);
		// The timestamp goes from nanoseconds to milliseconds. Each reading is negated and divided
		// by standard gravity, so a flat device reporting about 9.81 on z gives -1.0. On
		// landscape-natural devices x and y are swapped.
		if(mNaturalOrientationPortrait)
			NativeInterface.nativeAccelerometerEvent(event.timestamp / 1000000, -event.values[0]/SensorManager.GRAVITY_EARTH, -event.values[1]/SensorManager.GRAVITY_EARTH, -event.values[2]/SensorManager.GRAVITY_EARTH, detectedShake);
		else
			NativeInterface.nativeAccelerometerEvent(event.timestamp / 1000000, -event.values[1]/SensorManager.GRAVITY_EARTH, -event.values[0]/SensorManager.GRAVITY_EARTH, -event.values[2]/SensorManager.GRAVITY_EARTH, detectedShake);
	}	
		
	protected enum ENUM_STRING_IDS
	{
		STRING_BACK_PRESSED_AGAIN,
	}
	
	protected String getLocalizedStatusString(ENUM_STRING_IDS id)
    {
    	switch(id)
		{
		    case STRING_BACK_PRESSED_AGAIN:
		    	return getString(R.string.string_back_pressed_again);
	    	default:
	    		// Any id without its own case maps to "??".
	    		return "??";
		}    	
    }	
	
	/**
	 * Packs the visible display frame into one number: bottom shifted left 16 bits, ORed with
	 * right. For example, bottom 1920 and right 1080 give 1920*65536+1080 = 125830200. The shift
	 * happens in int before the value widens to long.
	 */
	public static long GetRect()
	{
		Rect rc = new Rect();
		MainActivityBase.inst.getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);
		return (rc.bottom << 16) | rc.right; 
	}

	@Override
	protected void onResume()
	{
		// Blocks the UI thread for one second before the rest of onResume runs.
		SystemClock.sleep(1000);

		super.onResume();

		// The offerwall manager follows the activity's resume here and its pause in onPause.
		mOfferwallManager.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mOfferwallManager.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps any options menu from being shown.
		return false;
	}

	private static String TAG = MainActivityBase.class.getSimpleName();	
}
