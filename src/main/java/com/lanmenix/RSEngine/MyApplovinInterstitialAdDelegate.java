/*
 * Loads and shows an AppLovin MAX interstitial for one ad unit and relays its lifecycle to an
 * IOfferwallHelperDelegate. The constructor registers itself and the shared revenue listener, then
 * starts the first load. The applovinAdsLoading flag stops loadApplovinAds from sending a second
 * request while one is pending, and it is cleared when a load succeeds or fails. After the ad is
 * hidden or fails to display, the next ad is loaded, and failed loads are retried after a growing
 * delay. OfferwallManager.m_activity must be set before construction and before showAd.
 */
package com.lanmenix.RSEngine;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

class MyApplovinInterstitialAdDelegate implements MaxAdListener {

    IOfferwallHelperDelegate helperDelegate = null;

    private MaxInterstitialAd interstitialAd = null;
    private int retryAttempt = 0;
    private boolean applovinAdsLoading = false;
    private final eOfferwallAdType adType = eOfferwallAdType.AD_INTERSTITIAL;
    /**
     * Revenue estimate of the most recently loaded ad, overwritten on each successful load.
     */
    public double loadedAdRevenue = 0.0;

    MyApplovinInterstitialAdDelegate(IOfferwallHelperDelegate helperDelegate, String adUnitId, MyApplovinRevenueListener revenueListener) {
        this.helperDelegate = helperDelegate;

        // Create the interstitial ad instance, and set this delegate as the listener
        interstitialAd = new MaxInterstitialAd( adUnitId, OfferwallManager.m_activity );
        interstitialAd.setListener( this );
        interstitialAd.setRevenueListener(revenueListener);

        loadApplovinAds();
    }

    void loadApplovinAds() {
        if (interstitialAd != null && !applovinAdsLoading) {
            applovinAdsLoading = true;
            interstitialAd.loadAd();
        }
    }

    /**
     * Skips the pending-request check and sends a load whenever no ad is ready, even if a request
     * is already outstanding.
     */
    void forcedLoadAds() {
        if (interstitialAd!= null && !interstitialAd.isReady()) {
            applovinAdsLoading = true;
            interstitialAd.loadAd();
        }
    }

    void showAd(String placement) {
        interstitialAd.showAd( placement, OfferwallManager.m_activity );
    }

    public Boolean isReady() {
        return interstitialAd.isReady();
    }

    public void onUserRewarded( final MaxAd ad )
    {
        if (helperDelegate != null) {
            String tag = ad.getPlacement();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Interstitial ad is ready to show. interstitialAd.isReady() now returns 'true'
        retryAttempt = 0;
        // Clearing the flag here lets the reload after onAdHidden go through.
        applovinAdsLoading = false;
        loadedAdRevenue = ad.getRevenue();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            helperDelegate.onVideoStart(adType, network, tag);
        }
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Interstitial ad is hidden. Pre-load the next ad
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            double revenue = ad.getRevenue();
            helperDelegate.onVideoEnd(adType, network, tag, revenue);
        }
        loadApplovinAds();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        retryAttempt++;
        // The flag is cleared before scheduling; otherwise the delayed loadApplovinAds would find
        // it set and do nothing. The delay is 2 seconds raised to the attempt count, with the
        // count capped at 6: attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later
        // waits 64 s.
        applovinAdsLoading = false;
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // The no-argument Handler posts to the Looper of the thread that delivers this callback,
        // and the retry runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadApplovinAds();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        Log.d("MYAPPLOVIN", "Interstitial Ad Delagate :: ad display failed : " + ad.getPlacement() + " : " + ad.getNetworkName() + " : " + ad.getNetworkPlacement() + " :: " + error.toString());
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            String message = error.toString();
            helperDelegate.onAdsError(adType, network, tag, message, error.getCode());
        }
        // The failed ad cannot be shown again, so a fresh load starts here, the same way as after
        // a hide.
        loadApplovinAds();
    }
}
