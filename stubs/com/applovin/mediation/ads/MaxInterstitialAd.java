package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

/**
 * Stand-in for AppLovin MAX's interstitial ad. Behaviour (no ad ready until a test completes a
 * load, callbacks on the main thread) is in MaxFullscreenAdStandIn.
 */
public class MaxInterstitialAd extends MaxFullscreenAdStandIn {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement, Activity activity) {
        show(placement);
    }
}
