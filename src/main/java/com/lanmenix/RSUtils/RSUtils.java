/*
 * Keeps one shared instance that passes the host activity's lifecycle callbacks on to services
 * registered under string identifiers, and offers promo and Flurry analytics helpers. The activity
 * given to onCreate is stored in mRefActivity and used by addManagedService, RSUtilsPromoOpen and
 * getPromo20Updates; onDestroy clears it, so those paths only act between onCreate and onDestroy.
 * A service added while an activity is attached is caught up by replaying onCreate, onStart and
 * onResume on the UI thread. Flurry sessions start in RSUtilsPromoInit or onStart once a Flurry id
 * is set, and end in onStop.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RSUtils {

	private String TAG = RSUtils.class.getSimpleName();
	/**
	 * Created on the first call to instance() and never cleared by this class, so every caller
	 * shares the same services and settings.
	 */
	private static RSUtils mInstance = null;
	
	private String mFlurryId = null;
	private String mGameIdentifier = null;
	private String mPlatform = null;
	
	/**
	 * Keyed by identifier, so adding a second service under an existing identifier replaces the
	 * first one; the lifecycle loops visit the values in HashMap order, which is unspecified.
	 */
	private Map<String, IRSUtilsManagedService> mServices = new HashMap<String, IRSUtilsManagedService>();
	/**
	 * Set by onCreate and cleared by onDestroy; null means no activity is attached.
	 */
	private Activity mRefActivity = null;
	
	/**
	 * Created lazily by getPromo20Updates from the application context, not from the activity.
	 */
	Promo20Updates mPromoUpdates;
	
	public static RSUtils instance() {
		if (mInstance==null) {
			
			// create new instance of used manager
			mInstance = new RSUtils();
		}
		return mInstance;
	}
	
	/**
	 * Blocks until the replay has run on the UI thread. The done flag keeps a notify that comes
	 * before the wait (as when runOnUiThread runs the block at once) from being lost.
	 */
	public void addManagedService(String identifier, final IRSUtilsManagedService service) {
		// The service is stored before any replay, so it gets later lifecycle calls even when no
		// activity is attached yet; in that case the next onCreate delivers its first call.
		mServices.put(identifier, service);
		
		// The replay only runs with an attached activity, so a late service gets the same create,
		// start and resume sequence as one that was registered before onCreate.
		if (mRefActivity!=null) {
			// A one-element array lets the anonymous Runnable set a flag that the waiting thread
			// reads; both sides touch it only while holding the service's monitor.
			final boolean[] done = {false};
			mRefActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					service.onCreate(mRefActivity);
					service.onStart(mRefActivity);
					service.onResume(mRefActivity);
					
					synchronized(service) {
						done[0] = true;
						service.notifyAll();
					}
				}
			});
			
			// block until the service has been brought up on the UI thread
			synchronized(service) {
				try {
					while (!done[0])
						service.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait, and the method returns without waiting any
					// longer for the replay.
					e.printStackTrace();
				}
			}


		}
	}
	
	/**
	 * Returns null for an identifier that was never registered.
	 */
	public IRSUtilsManagedService getManagedService(String identifier) {
		if (mServices.containsKey(identifier)) {
			return mServices.get(identifier);
		}
		return null;
	}
	
    public void RSUtilsPromoOpen(final String language) {
        
    	// The work is posted to the UI thread because it starts an activity or shows a dialog;
    	// mRefActivity must be non-null here, that is, this must be called after onCreate and
    	// before onDestroy.
    	mRefActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			
				try {
					
					// Without a platform the method only logs an error and returns, and the user
					// sees nothing.
					if (mPlatform==null || mPlatform.isEmpty()) {
						Log.e(TAG, "RSUtilsPromoOpen: platform must be specified. Please call RSUtilsPromoSetPlatform!");
						return;
					}
					
					if (internetIsReachable(mRefActivity)) { 
						 
						// Marks the promo as displayed with the update tracker before the launch;
						// this is skipped when no tracker can be created.
						if (getPromo20Updates()!=null)
							getPromo20Updates().promoWasDisplayed();
						 
			                // Language, game identifier and platform reach Promo20Activity as
			                // intent extras.
			                Intent i = new Intent(mRefActivity, Promo20Activity.class);
			                i.putExtra(Promo20Activity.LANGUAGE_EXTRA, language);
			                i.putExtra(Promo20Activity.GAME_IDENTIFIER_EXTRA, mGameIdentifier);
			                i.putExtra(Promo20Activity.PLATFORM_EXTRA, mPlatform);
			                mRefActivity.startActivity(i);
					} else { 
						// With no connected network, a dialog with a single OK button is shown
						// instead of the promo.
						AlertDialog.Builder builder = new AlertDialog.Builder(mRefActivity);
					    builder.setTitle("Uh oh!");
					    builder.setMessage("There was a problem with internet connection");
					    builder.setPositiveButton("Ok",  null); 
					    builder.create().show();
					}
				} catch (Exception e) { e.printStackTrace(); }
    		}
    	});
    }    
    
    /**
     * Reachable here only means that an active network reports itself as connected; no host is
     * contacted. getActiveNetworkInfo returns null when no network is active, which gives false.
     */
    static boolean internetIsReachable( Context context ) {
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = connectivity.getActiveNetworkInfo();
    	if(info != null) {
    	    if(info.isConnected()) {
    	        return true;
    	    }
    	}
        return false;
    }
    
    /**
     * Stores the game identifier and the Flurry id. A session starts at once only if an activity
     * is already attached; otherwise the next onStart starts it. A null Flurry id turns off event
     * logging and the session calls in onStart and onStop.
     */
    public void RSUtilsPromoInit(String gameIdentifier, String flurryId) { 
    	Log.i(TAG, "RSUtilsPromoInit");
    	 
    	mGameIdentifier = gameIdentifier; 
    	mFlurryId = flurryId;
    	if (mFlurryId != null) {
    		Log.i(TAG, "RSUtilsPromoInit: FlurryAgent sesstion started.");
    		if (mRefActivity!=null) {
    			FlurryAgent.onStartSession(mRefActivity, mFlurryId);
    		}
    	}
    }
    
    public void RSUtilsPromoSetPlatform(String promoPlatform) {
    	if (promoPlatform!=null) {
    		// A null argument keeps the previous platform.
    		mPlatform = new String(promoPlatform);
    	}
    }    
    
    /**
     * Example: eventId "buy", parameter1 null, parameter2 "gold" writes "RSUtilsPromoLogEvent: buy
     * gold " to the log and sends event "buy" with the map {param2=gold}. With a null eventId only
     * the local log line is written.
     */
    public void RSUtilsPromoLogEvent(String eventId, String parameter1, String parameter2) {
    	 
    	if (mFlurryId != null) {
    		
    		String logString = "RSUtilsPromoLogEvent: ";
        	if (eventId!=null)
        		logString += eventId + " ";
        	if (parameter1!=null)
        		logString += parameter1 + " ";    	
        	if (parameter2!=null)
        		logString += parameter2 + " ";    	
        	Log.i(TAG, logString);
        	
        	if (eventId!=null) {
        		if (parameter1==null && parameter2==null) {
        			// log event without params  
        			FlurryAgent.logEvent(eventId);
        		} else {
		        	// set parameter map
		        	Map<String, String> articleParams = new HashMap<String, String>();
		        	if (parameter1!=null) {
			        	articleParams.put("param1", parameter1); 
		        	}
		
		        	if (parameter2!=null) {
			        	articleParams.put("param2", parameter2); 
		        	}   	
        		
		        	// log parameterized event
		        	FlurryAgent.logEvent(eventId, articleParams);
        		}
        	}
    	} else {
    		Log.i(TAG, "RSUtilsPromoLogEvent: FlurryAgent not initialized!");
    	}
    }  
     
    
        
    
	/**
	 * Returns null while no activity is attached and no tracker exists yet; once created, the
	 * tracker is kept even after onDestroy.
	 */
	Promo20Updates getPromo20Updates() {
        if (mPromoUpdates == null && mRefActivity != null)
            mPromoUpdates = new Promo20Updates(mRefActivity.getApplicationContext());
        return mPromoUpdates;
    }
    
    
    
    
    
    
    
    
	/**
	 * The gameIdentifier argument is not used here; the check is run entirely by the tracker.
	 */
	public void RSUtilsPromoCheckUpdates(String gameIdentifier) {
		if (getPromo20Updates()!=null) {
			getPromo20Updates().checkForUpdates();
		}
	}

	public boolean RSUtilsPromoHasUpdates() {
    	boolean result = false;
    	// Reads the field directly instead of going through getPromo20Updates, so the result is
    	// false until another call has created the tracker.
    	if (mPromoUpdates!=null) {
    		result = mPromoUpdates.hasUpdates();
    	}
		return result;
	}

	public void RSUtilsPromoDebugEmptyCaches() {
		if (getPromo20Updates()!=null) {
			getPromo20Updates().reset();
		}
	}
	
	public void onCreate(Activity activity) {
		// The activity is stored before the services are notified, so a service added later
		// through addManagedService is replayed against it.
		mRefActivity = activity;
		
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onCreate(mRefActivity);
		}
	}
	
	public void onStart(Activity activity) {
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onStart(activity);
		}		
		
        // Pairs with onEndSession in onStop, so one Flurry session runs per start/stop cycle while
        // an id is set.
        if (mFlurryId != null) {
        	FlurryAgent.onStartSession(activity, mFlurryId);
		}
	}	
	
	public void onResume(Activity activity) {
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onResume(activity);
		}		
	}	
	
	public void onPause(Activity activity) {
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onPause(activity);
		}		
	}	

	public void onStop(Activity activity) {
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onStop(activity);
		}
		
        if (mFlurryId != null) {
        	FlurryAgent.onEndSession(activity);
		}		
	}
	
	public void onDestroy(Activity activity) {
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			service.onDestroy(activity);
		}
		
		// Cleared after the services are notified, so they still see the activity during their own
		// onDestroy.
		mRefActivity = null;
	}
	
	public boolean onBackPressed() {
		
		boolean result = false;
		
		// run observers of all managed services if needed
		for (IRSUtilsManagedService service : mServices.values()) {
			if (service.onBackPressed()) {
				result = true;
			}
		}		
		
		return result;
	}	
}
