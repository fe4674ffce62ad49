/*
 * Keeps a start/stop flag, the activity and the application context for a banner service. StartAd
 * and StopAd only set mIsStarted and log; presentAd returns at once unless the banner is started
 * and otherwise only logs. The size getters return fixed values, and the conversion helpers scale
 * between pixels and dp using the screen's horizontal dpi.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class RSUtilsMopubBanner implements IRSUtilsManagedService {

	private static String OpenGLLayoutTag = "com.lanmenix.RSEngine.GameViewFragment-LAYOUT_TAG";
	private static String MopubBannerTag = "MopubBannerTag";
	private static String TAG = "RSUtilsMopubBanner";
	
	private String mIdentifier;
	
	private boolean mIsForTesting;
	/**
	 * False after construction; only StartAd and StopAd change it.
	 */
	private boolean mIsStarted;
	
	private Activity mRefActivity;
    private Context mApplicationContext;	   
	   
	public RSUtilsMopubBanner(String identifier, boolean isForTesting) {
		mIdentifier = identifier;
		mIsForTesting = isForTesting;
		mIsStarted = false;
	}
	
	public void StartAd() {
		mIsStarted = true;
		Log.i(TAG, String.format("StartAd"));
	}
	
	public void StopAd() {
		mIsStarted = false;
		Log.i(TAG, String.format("StopAd"));
	}

	/**
	 * Always returns 100, whatever the screen; GetBannerHeight does the same.
	 */
	public int GetBannerWidth() {
		return 100;
	}
	
	public int GetBannerHeight() {
		return 100;
	}
	
	public void presentAd(final int width, final int height) {
		
		// Before StartAd, or after StopAd, the call returns without logging.
		if (!mIsStarted) {
			return;
		}
		
		Log.i(TAG, String.format("presentAd"));
	}
	
	private float convertPxToDp(float px){
		// The factor is xdpi / 160; with xdpi 320, 200 px becomes 100 dp, and convertDpToPx
		// multiplies by the same factor. Both need onCreate to have set mApplicationContext.
		return px / (mApplicationContext.getResources().getDisplayMetrics().xdpi / (float)DisplayMetrics.DENSITY_DEFAULT);
	}
	
	private float convertDpToPx(float dp){
		return dp * (mApplicationContext.getResources().getDisplayMetrics().xdpi / (float)DisplayMetrics.DENSITY_DEFAULT);
	}	
	
	protected static native void nativeCallback(String state);
	
	protected static native void nativeBannerOnPresentAd();
	
	@Override
	public void onCreate(Activity activity) {
		mRefActivity = activity;
		// The application context is kept, and it stays set after onDestroy clears the activity.
		mApplicationContext = activity.getApplicationContext();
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
	
	private View findView(String tag) {
		return null;
	}	
	
}
