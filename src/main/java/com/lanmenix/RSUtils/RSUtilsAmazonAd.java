/*
 * Wraps a banner from the Amazon mobile ads library as a managed service. onCreate builds the
 * AdLayout on the UI thread, Cache loads an ad into it, and Show and Hide attach it to or detach
 * it from the RelativeLayout tagged OpenGLLayoutTag inside the activity's content view. Load,
 * failure, expand and collapse events are passed to native code through nativeCallback, each on a
 * new thread with a fixed state string. Cache, Show and Hide only log until the posted block in
 * onCreate has created the banner.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

public class RSUtilsAmazonAd implements IRSUtilsManagedService, AdListener {
	/**
	 * Set on the banner view so that Show and Hide can tell whether it is already in the layout.
	 */
	private static String AmazonAdTag = "AmazonAdTag";
	/**
	 * Tag of the layout that holds the banner; Show and Hide cast the view found with it to
	 * RelativeLayout.
	 */
	private static String OpenGLLayoutTag = "com.lanmenix.RSEngine.GameViewFragment-LAYOUT_TAG";
	private static String TAG = "RSUtilsAmazonAd";
	
	private boolean mTestMode;
	private boolean mGravityBottom;
	
	private String mIdentifier;
	private Activity mRefActivity;
	
	/**
	 * Created on the UI thread in onCreate; null before that block has run.
	 */
	private AdLayout mAdView;

	/**
	 * bottomBanner chooses alignment to the bottom or the top of the layout; testMode turns on the
	 * library's testing and logging.
	 */
	public RSUtilsAmazonAd(String identifier, boolean bottomBanner, boolean testMode) {
		mIdentifier = identifier;
		mGravityBottom = bottomBanner;
		mTestMode = testMode;
	}
	
	public void Cache() {
		
		Log.i(TAG, "Cache");
		if (mAdView!=null) {
			
			try {
				mRefActivity.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						// Create an ad request. 
						AdTargetingOptions adOptions = new AdTargetingOptions();
						// The result arrives later through onAdLoaded or onAdFailedToLoad.
						mAdView.loadAd(adOptions); 			
					}
				});
	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		else {
			Log.i(TAG, "AdView not initialized");
		}								
	}
	
	public void Show() {
		
		Log.i(TAG, "Show");
		if (mAdView!=null) {
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {
			
					public void run() {
						try {
							// If the layout is not found, osmm is null; the exception this causes
							// is caught and printed, and nothing is added.
							RelativeLayout osmm = (RelativeLayout)findView(OpenGLLayoutTag);
							View adView = osmm.findViewWithTag(AmazonAdTag);
							// Adding only when no tagged child exists keeps repeated Show calls
							// from adding the view twice, which would throw because the view would
							// already have a parent.
							if(adView == null){
								osmm.addView(mAdView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
		}
		else {
			Log.i(TAG, "AdView not initialized");
		}										
	}

	public void Hide() {
		
		Log.i(TAG, "Hide");
		if (mAdView!=null) {
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {
			
					public void run() {
						try {
							RelativeLayout osmm = (RelativeLayout)findView(OpenGLLayoutTag);
							View adView = osmm.findViewWithTag(AmazonAdTag);
							// Removes only when the tagged view is present, so Hide without an
							// earlier Show does nothing.
							if(adView != null){
								osmm.removeView(mAdView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
		}
		else {
			Log.i(TAG, "AdView not initialized");
		}										
	}
	
	// Ad loading callbacks
    @Override
    public void onAdCollapsed(AdLayout adLayout) {
        Log.i(TAG, "Ad collapsed.");
        // Native code runs on a new thread rather than on the thread that delivers the callback,
        // so it cannot block that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeCallback("collapsed");
            }
        }).start();
    }
 
    @Override
    public void onAdExpanded(AdLayout adLayout) {
        Log.i(TAG, "Ad expanded.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeCallback("expanded");
            }
        }).start();
    }
 
    @Override
    public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
        // The error code and message are only logged; native code receives only "failed".
        Log.i(TAG, "Ad failed to load. Code: " + adError.getCode() + ", Message: " + adError.getMessage());
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeCallback("failed");
            }
        }).start();
    }
 
    @Override
    public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
        Log.i(TAG, "Ad loaded successfully with properties: " + adProperties.getAdType().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeCallback("loaded");
            }
        }).start();
    }

	/**
	 * Searches the activity's content view for the tag; returns null when nothing matches or when
	 * the lookup throws, for example with no activity attached.
	 */
	private View findView(String tag){
		View result = null;
		try{
			ViewGroup vg = (ViewGroup) mRefActivity.findViewById(android.R.id.content);			
			result = vg.findViewWithTag(tag);
		}catch(Exception e){}
		return result;
	}	

	/**
	 * Native receiver for the states "loaded", "failed", "expanded" and "collapsed".
	 */
	protected static native void nativeCallback(String state);

	
	@Override
	public void onCreate(Activity activity) {
		mRefActivity = activity;
		
		Log.i(TAG, String.format("Init with identifier: %s", mIdentifier));	
		
		try {
			// Captures this for use as the listener inside the Runnable, where this would refer to
			// the Runnable.
			final RSUtilsAmazonAd instance = this;
			mRefActivity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {	
					// Create the ad banner view.
			        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
			        		RelativeLayout.LayoutParams.MATCH_PARENT,
			        		RelativeLayout.LayoutParams.WRAP_CONTENT);
			        
					// Full width and content height; the rule pins the banner to the bottom or the
					// top edge of the parent RelativeLayout.
					if (mGravityBottom) {
						adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					else {
						adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					}
					
			        mAdView = new AdLayout (mRefActivity, AdSize.SIZE_AUTO);
			        mAdView.setLayoutParams(adViewLayoutParams); 
			        mAdView.setListener(instance);
			        mAdView.setTag(AmazonAdTag);
			        
			        // Testing and logging follow mTestMode; the app key is set after the view has
			        // been built.
			        AdRegistration.enableTesting(mTestMode);
			        AdRegistration.enableLogging(mTestMode);
			        
			        AdRegistration.setAppKey(mIdentifier);			
				}			
			});					
		} catch (Exception e1) {
			e1.printStackTrace();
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
		// Cache, Show and Hide post through mRefActivity, so they need an activity attached again
		// before they are used.
		mRefActivity = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
}
