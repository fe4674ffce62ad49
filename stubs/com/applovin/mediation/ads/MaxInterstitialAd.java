package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppLovin MAX's interstitial ad. Behaviour (no ad ready until a test completes a
 * load, callbacks on the main thread) is in MaxFullscreenAdStandIn.
 */
public class MaxInterstitialAd extends MaxFullscreenAdStandIn {
    /** Every interstitial the project created, for tests. */
    public static final List<MaxInterstitialAd> created = new ArrayList<MaxInterstitialAd>();

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
        // The SDK keeps no such list of instances, and this stub ignores the activity.
        created.add(this);
    }

    public void showAd(String placement, Activity activity) {
        show(placement);
    }
}
