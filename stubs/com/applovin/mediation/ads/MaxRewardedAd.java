package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's rewarded ad: one instance per ad unit. Behaviour (no ad ready until
 * a test completes a load, callbacks on the main thread) is in MaxFullscreenAdStandIn; an ad shown
 * to its end grants the reward set by the test (default 1 "coins").
 */
public class MaxRewardedAd extends MaxFullscreenAdStandIn {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

    /** Test hook: the reward granted when an ad plays through. */
    public MaxReward reward = new MaxReward("coins", 1);

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
    }

    public void showAd(String placement) {
        show(placement);
    }

    public void showAd(String placement, Activity activity) {
        show(placement);
    }

    @Override
    protected void onPlayedThrough(MaxAd ad) {
        // The reward is this test-set field, 1 "coins" by default; in the SDK it comes from the ad
        // unit's server settings.
        if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, reward);
    }

    /** Test hook: the instance for an ad unit, or null when the project never asked for it. */
    public static synchronized MaxRewardedAd existing(String adUnitId) {
        return instances.get(adUnitId);
    }

    /** Test hook: forget every instance. */
    public static synchronized void reset() {
        instances.clear();
    }
}
