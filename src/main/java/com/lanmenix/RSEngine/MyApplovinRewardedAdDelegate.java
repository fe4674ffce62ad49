/*
 * Loads and shows an AppLovin MAX rewarded ad for one ad unit and forwards display, reward, end
 * and error events to an IOfferwallHelperDelegate. The constructor gets the ad through
 * MaxRewardedAd.getInstance, registers itself and the revenue listener, and starts the first load.
 * The applovinAdsLoading flag blocks overlapping requests from loadApplovinAds and is cleared when
 * a load succeeds or fails. Hiding the ad or a display failure triggers the next load, and load
 * failures are retried after a delay. OfferwallManager.m_activity must be set before construction
 * and before showAd.
 */
package com.lanmenix.RSEngine;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

class MyApplovinRewardedAdDelegate implements MaxRewardedAdListener {
    IOfferwallHelperDelegate helperDelegate = null;

    private MaxRewardedAd rewardedAd = null;
    private int retryAttempt = 0;
    private boolean applovinAdsLoading = false;
    private final eOfferwallAdType adType = eOfferwallAdType.AD_REWARDED;
    /**
     * Revenue estimate of the last loaded ad, replaced on every successful load.
     */
    public double loadedAdRevenue = 0.0;

    MyApplovinRewardedAdDelegate(IOfferwallHelperDelegate helperDelegate, String adUnitId, MyApplovinRevenueListener revenueListener) {

        this.helperDelegate = helperDelegate;

        // Retrieve the rewarded ad
        rewardedAd = MaxRewardedAd.getInstance( adUnitId, OfferwallManager.m_activity );
        rewardedAd.setListener( this );
        rewardedAd.setRevenueListener(revenueListener);

        loadApplovinAds();
    }

    void loadApplovinAds() {
        if (rewardedAd !=null && !applovinAdsLoading) {
            applovinAdsLoading = true;
            rewardedAd.loadAd();
        }
    }

    /**
     * Unlike loadApplovinAds, this ignores the pending-request flag and loads whenever no ad is
     * ready.
     */
    void forcedLoadAds() {
        if (rewardedAd !=null && !rewardedAd.isReady()) {
            applovinAdsLoading = true;
            rewardedAd.loadAd();
        }
    }

    void showAd(String placement) {
        rewardedAd.showAd( placement, OfferwallManager.m_activity );
    }

    public Boolean isReady() {
        return rewardedAd.isReady();
    }


    // Rewarded ad was displayed and user should receive the reward
    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            // The reward label and amount come from MaxReward, and the ad's revenue estimate is
            // sent with them, so the delegate gets all three in one call.
            String name = reward.getLabel();
            int amount = reward.getAmount();
            double revenue = ad.getRevenue();
            helperDelegate.onReceiveReward(adType, network, tag, name, amount, revenue);
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Rewarded ad is ready to show. rewardedAd.isReady() now returns 'true'
        retryAttempt = 0;
        // Clearing the flag here lets later loadApplovinAds calls, such as the one after
        // onAdHidden, send a request.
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
        // Rewarded ad is hidden. Pre-load the next ad
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            double revenue = ad.getRevenue();
            helperDelegate.onVideoEnd(adType, network, tag, revenue);
        }
        // The end event reaches the delegate before the next ad starts loading.
        loadApplovinAds();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays, up to a maximum delay of 64 seconds.
        retryAttempt++;
        // Without clearing the flag first, the delayed loadApplovinAds would return without
        // loading. For example, the first failure waits 2 s and the fourth waits 16 s.
        applovinAdsLoading = false;
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // The Handler is bound to the Looper of the thread that delivers this callback, and the
        // retry runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadApplovinAds();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // The failed ad is used up: the next one is loaded below, as after a hide.
        if (helperDelegate != null) {
            String network = ad.getNetworkName();
            String tag = ad.getPlacement();
            String message = error.toString();
            helperDelegate.onAdsError(adType, network, tag, message, error.getCode());
        }
        loadApplovinAds();
    }
}
