/*
 * Runs interstitial ads from the cross-promotion library as a managed service. onCreate
 * initializes the library with the identifier; Cache starts interstitial requests on the UI thread
 * with this object as the listener, and Present shows an ad using the stored activity. Cache,
 * Present and every ad event except leaving the application report a state string to native code
 * through nativeCallback, each on a new thread. mCanCache stops Cache from starting requests a
 * second time, and a failed receive resets it and calls Cache again, so requests restart after
 * each failure.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;

import com.bradero.crosspromotion.CrossPromotion;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;

import java.util.Map;

public class RSUtilsBradeRoPromotion implements IRSUtilsManagedService, InterstitialAdViewListener{
	private static final String TAG = "RSUtilsBradeRoPromotion";

	private String mIdentifier;
	
	private Activity mRefActivity;
	/**
	 * Stays true until requests have started on the UI thread; it becomes true again only after a
	 * failure.
	 */
	private boolean mCanCache = true;
	
	public RSUtilsBradeRoPromotion(String identifier) {
		mIdentifier = identifier;
	}
	
	public void Cache() {
		
		Log.i(TAG, "Cache");
		
		// Returns before native code is notified, so a skipped Cache sends no "cache" state.
		if (!mCanCache) {
			Log.i(TAG, "Already cacheing...");
			return;
		}
		
		
		// "cache" is sent before the UI work is posted, so native code is told of the attempt even
		// if the request later throws.
		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("cache");
			}
		}).start();							

		
		try {
			mRefActivity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					try {
						CrossPromotion.instance().startRequestingInterstitials(RSUtilsBradeRoPromotion.this);
						
						// Set only after startRequestingInterstitials returns normally, so a
						// request that throws leaves caching allowed.
						mCanCache = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}								
	}
	
	public void Present() {
		
		Log.i(TAG, "Present");
		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("present");
			}
		}).start();							
						
		try {
			mRefActivity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {	
					try {
						// Presents through the stored activity without checking that an ad has
						// been received.
						CrossPromotion.instance().present(mRefActivity);				
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}								
	}
	
	@Override
	public Map<String, Object> createInterstitialAdParams() {
		// No additional parameters are needed
		return null;
	}

	@Override
	public void onInterstitialAdReceive(InterstitialAdView adView) {
		Log.d(TAG, "Interstitial ad received");
		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("receive");
			}
		}).start();							
	}

	@Override
	public void onInterstitialAdFail(InterstitialAdView adView, Throwable error) {
		Log.d(TAG, "Interstitial ad failed to receive: " + error);

		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("fail");
			}
		}).start();							

		// The flag is reset before Cache is called so that its guard lets the retry through;
		// native code then receives "fail" followed by "cache".
		mCanCache = true;
		Cache();
	}

	@Override
	public void onInterstitialAdOpen(InterstitialAdView adView) {
		Log.d(TAG, "Interstitial ad opened");
		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("open");
			}
		}).start();							
	}

	@Override
	public void onInterstitialAdClose(InterstitialAdView adView) {
		Log.d(TAG, "Interstitial ad closed");
		new Thread(new Runnable() { 
			@Override
			public void run() {
				nativeCallback("close");
			}
		}).start();							
	}

	@Override
	public void onInterstitialAdLeaveApplication(InterstitialAdView adView) {
		Log.d(TAG, "Interstitial ad will leave application");
	}
	
	/**
	 * Native receiver for the states "cache", "present", "receive", "fail", "open" and "close".
	 */
	protected static native void nativeCallback(String state);

	@Override
	public void onCreate(Activity activity) {
		mRefActivity = activity;
		try {
			CrossPromotion.initialize(activity, mIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		mRefActivity = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
