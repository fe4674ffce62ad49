/*
 * Drives rewarded video ads through AppLovin MAX for native game code and reports the results
 * back. Native code calls the static native* entries, which reach the manager held by the activity
 * given to setActivity. init starts the SDK; the SDK's callback creates the rewarded ad, registers
 * this object as its listener, starts the first load, and only then sets is_init. Listener
 * callbacks update retryAttempt and has_video, and forward display, hide, reward and
 * display-failure events to native code on the UI thread. Revenue is logged to Firebase Analytics,
 * and the offerwall and crosspromo entries return fixed values.
 */
package com.lanmenix.RSEngine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class OfferwallManager implements MaxRewardedAdListener, MaxAdRevenueListener
{
	//
	// Native Callbacks
	//
	public static native void nativeOnReceiveReward(final int amount, final int type);

	public static native void nativeOnAdsVideoStarted();

	public static native void nativeOnAdsVideoFinished();

	public static native void nativeOnAdsError(final int errorCode);
	//
	// Native calls
	//
	public static void nativeCheckReward() { }

	public static int OFFERWALL_REQUEST_CODE = 13;
	//
	// fields
	//
	Timer mTimer = new Timer();
	Boolean isOfferwallCheck = false;
	/**
	 * This flag is static and shared by all instances. It is set when a load succeeds and
	 * refreshed on every isHasVideo query.
	 */
	public static boolean has_video = false;

	// Applovin Stuff
	private MaxRewardedAd rewardedAd = null;
	/**
	 * Counts consecutive load failures. While it is nonzero a delayed retry is pending, and
	 * loadApplovinAds skips; onAdLoaded resets it to 0.
	 */
	private int retryAttempt = 0;
	private boolean applovinAdsLoading = false;

	public boolean is_init = false;


	/**
	 * Registers this object as the static instance used by nativeStartAppLovinInitTask and the SDK
	 * init listener. Constructing another manager replaces it.
	 */
	OfferwallManager()
	{
		instance = this;
	}
	//
	// Helpers
	//
	static OfferwallManager instance;
	static MainActivityBase m_activity;
	/**
	 * Must be called before any native* entry, since each of them reaches the manager through
	 * m_activity.
	 */
	public static void setActivity(MainActivityBase activity)
	{
		m_activity = activity;
	}

	public static void nativeInit(String sdkKey, String adUnitID, int isBanner)
	{
		m_activity.getOfferwallManager().init(sdkKey, adUnitID, isBanner);
	}

	public static void nativeStartVideoCrosspromoAds() {
		m_activity.getOfferwallManager().startVideoCrosspromoAd();
	}
	public static void nativeStartStaticCrosspromoAds() {
		m_activity.getOfferwallManager().startStaticCrosspromoAds();
	}

	public static float nativeIsCanShowStaticCrosspromo() {
		return m_activity.getOfferwallManager().isCanShowStaticCrosspromo();
	}
	public static float nativeIsCanShowVideoCrosspromo() {
		return m_activity.getOfferwallManager().isCanShowVideoCrosspromo();
	}

	public static void nativeDoShowOfferwall(final int offerwall) {
		m_activity.getOfferwallManager().doShowOfferwall(offerwall);
	}

	public static void nativeDoShowVideo(final String placement) {
		m_activity.getOfferwallManager().doShowVideo(placement);
	}

	public static void nativeDoShowMediationDebug(){
		// The empty background step only makes onPostExecute run on the UI thread, where the
		// mediation debugger is opened.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				m_activity.getOfferwallManager().doShowMediationDebug();

			}

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
	}

	public static float nativeIsHasOfferwall(int locationId) {
		return m_activity.getOfferwallManager().isHasOfferwall(locationId);
	}

	/**
	 * isHasVideo's int result widens to float: 1 becomes 1.0f and 0 becomes 0.0f.
	 */
	public static float nativeIsHasVideo()
    {
        return m_activity.getOfferwallManager().isHasVideo();
    }

	public static float nativeGetAvailableReward(int locationId) {
		return m_activity.getOfferwallManager().getAvailableReward(locationId);
	}





	public void checkReward() { }
	public void init(String sdkKey, String adUnitId, int isBanner)
	{
		nativeStartAppLovinInitTask(sdkKey, adUnitId, isBanner);
	}

	public void initRewardedAds(String adUnitId)
	{
		nativeStartInitRewardedAdsTask(adUnitId);
	}

	public void startVideoCrosspromoAd() { }
	public void startStaticCrosspromoAds() { }

	public float isCanShowStaticCrosspromo() { return 0.0f; }
	public float isCanShowVideoCrosspromo() { return 0.0f; }

	/**
	 * Reports an offerwall for every location, while getAvailableReward below reports zero for
	 * every location.
	 */
	public float isHasOfferwall(final int location) { return 1.0f; }

	public float getAvailableReward(final int location) {
		return  0.0f;
	}

	public void doShowOfferwall(final int location)
	{
	    m_activity.runOnUiThread(
	            new Runnable() {
	                @Override
	                public void run() {
	                }
	            });
	}

    /**
     * Does nothing until SDK init has completed. If the ad is ready it is shown for the placement;
     * otherwise only a load is requested, so the caller must ask again later. Exceptions are
     * printed and swallowed.
     */
    public void doShowVideo(final String placement)
    {
		if (!is_init) return;

		try
		{
			if ( rewardedAd.isReady() )
				rewardedAd.showAd(placement);
			else
				loadApplovinAds();
		}
		catch (Exception ex) { ex.printStackTrace(); }
    }

	public void doShowMediationDebug()
	{
		AppLovinSdk.getInstance( m_activity.getApplicationContext() ).showMediationDebugger();
	}

    /**
     * Queries readiness on each call and caches the answer in has_video. A not-ready result also
     * requests a load, which is skipped while a retry is pending.
     */
    public int isHasVideo()
    {
		if (!is_init) return 0;

		has_video = rewardedAd.isReady();
		if ( has_video )
			return 1;
		else
		{
			loadApplovinAds();
			return 0;
		}

	}

	public void onResume()
	{

	}

	public void onPause()
	{

	}


	public static void nativeStartAppLovinInitTask(String sdkKey, String adUnitId, int isBanner)
	{
		instance.initAppLovin(sdkKey, adUnitId, isBanner);
	}

	/**
	 * is_init is set only after rewardedAd exists. doShowVideo and isHasVideo read rewardedAd once
	 * is_init is true, so they wait for this callback.
	 */
	private void initAppLovin(String sdkKey, final String adUnitId, final int isBanner)
	{
		AppLovinSdk.getInstance( m_activity.getApplicationContext() ).setMediationProvider( "max" );
		AppLovinSdk.initializeSdk( m_activity.getApplicationContext(), new AppLovinSdk.SdkInitializationListener()
		{
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			{
				Log.d("MainActivity", "ApplovinSdkInitialized");

				instance.initAppLovinRewardedAds(adUnitId);

				instance.is_init = true;
			}
		} );

	}

	/**
	 * Uses the same UI-thread hop as the mediation debugger. Does nothing if no manager has been
	 * constructed yet.
	 */
	public static void nativeStartInitRewardedAdsTask(String adUnitId)
	{
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				if ( instance != null )
					instance.initAppLovinRewardedAds(adUnitId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
	}

	/**
	 * Replaces any earlier rewardedAd and re-registers this object for ad and revenue events
	 * before starting a load.
	 */
	private void initAppLovinRewardedAds(String adUnitId)
	{
		rewardedAd = MaxRewardedAd.getInstance( adUnitId, m_activity );
		rewardedAd.setListener( this );
		rewardedAd.setRevenueListener( this );

		loadApplovinAds();
	}

	/**
	 * Skips while no ad exists or a backoff retry is pending, so after a failure only the retry
	 * timer reloads.
	 */
	private void loadApplovinAds()
	{
		if (rewardedAd == null) return;
		if ( retryAttempt != 0 ) return;

		applovinAdsLoading = true;

		rewardedAd.loadAd();
	}

	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward)
	{
	    // The rewarded ad displayed and the user should receive the reward.
	    Log.d("Main Activity", "onRewardedVideoAdRewarded " + ad.getPlacement());

	    m_activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		// The MaxReward passed in is not read; native code always receives 30 and 3.
	    		OfferwallManager.nativeOnReceiveReward(30, 3);
	    	}
	    });
	}

	/**
	 * Clearing retryAttempt ends the backoff, so later loadApplovinAds calls load again.
	 */
	@Override
	public void onAdLoaded(MaxAd ad)
	{
	    // Rewarded ad is ready to be shown
		retryAttempt = 0;
	    has_video = true;
		applovinAdsLoading = false;
	}

	@Override
	public void onAdDisplayed(MaxAd ad)
	{
	    // Rewarded ad displayed
	    Log.d("Main Activity", "onRewardedVideoAdOpened");

	    m_activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		OfferwallManager.nativeOnAdsVideoStarted();
	    	}
	    });
	}

	/**
	 * Requests the next ad as soon as this one is dismissed, before native code hears that the
	 * video finished.
	 */
	@Override
	public void onAdHidden(MaxAd ad)
	{
	    // Rewarded ad dismissed
		loadApplovinAds();

	    Log.d("Main Activity", "onRewardedVideoAdClosed");

	    m_activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		OfferwallManager.nativeOnAdsVideoFinished();
	    	}
	    });
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error)
	{
	    // Rewarded ad failed to load, retry with exponential backoff

		retryAttempt++;
		// The delay doubles with each failure and caps at 2^6 seconds. Attempt 1 waits 2 s,
		// attempt 3 waits 8 s, and attempt 7 or later waits 64 s; retryAttempt stays raised until
		// a load succeeds.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

		// Handler() with no argument binds to the Looper of the thread delivering this callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Loads directly, since loadApplovinAds skips while retryAttempt is set
				if (rewardedAd != null)
				{
					applovinAdsLoading = true;
					rewardedAd.loadAd();
				}
			}
		}, delayMillis);
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error)
	{
	    // Rewarded ad failed to display
	    Log.d("Main Activity", "onRewardedVideoAdShowFailed " + error.toString());

	    m_activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		OfferwallManager.nativeOnAdsError(101);
	    	}
	    });
	}

	@Override
	public void onAdClicked(final MaxAd ad)
	{

	}

	@Override
	public void onAdRevenuePaid(final MaxAd ad)
	{
	    // Logs each paid impression as one ad_impression event, with the currency fixed to USD.
	    final double revenue = ad.getRevenue();

	    final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( m_activity.getApplicationContext() );
	    Bundle params = new Bundle();

	    params.putString("ad_platform", "appLovin");
	    params.putString("ad_source", ad.getNetworkName() );
	    params.putString("ad_format", ad.getFormat().getLabel() );
	    params.putString("ad_unit_name", ad.getAdUnitId() );
	    params.putDouble("value", revenue );
	    params.putString("currency", "USD");
	    firebaseAnalytics.logEvent("ad_impression", params);
	}

}
