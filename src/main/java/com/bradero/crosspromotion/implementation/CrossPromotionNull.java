/*
 * A do-nothing CrossPromotion: its setters and start/stop calls discard their input, its getters
 * return null, presenting always reports NotPresented, and isNull returns true so callers can tell
 * it apart.
 */
package com.bradero.crosspromotion.implementation;

import android.app.Activity;

import com.bradero.crosspromotion.CrossPromotion;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;

import java.util.Map;

public class CrossPromotionNull extends CrossPromotion {

    @Override
    public InterstitialAdView.InterstitialResult present(Activity activity, Map<String, Object> settings) {
        // Ignores the activity and settings entirely, so no view is created or shown.
        return InterstitialAdView.InterstitialResult.NotPresented;
    }

    @Override
    protected boolean isNull() {
        return true;
    }

    @Override
    protected void setAppId(String appId) { }

    @Override
    protected String getAppId() {
        return null;
    }

    @Override
    protected InterstitialAdView getInterstitialAdView() {
        // This null is why Global.getCurrentDisplayController checks the view before asking it for
        // a controller.
        return null;
    }

    @Override
    public void setBaseURL(String baseURL) { }

    @Override
    public String baseURL() {
        return null;
    }

    @Override
    public void startRequestingInterstitials(InterstitialAdViewListener interstitialAdViewListener) { }

    @Override
    public void stopRequestingInterstitials() { }
}
