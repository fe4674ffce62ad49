/*
 * Static shortcuts that forward reads and writes of the base URL, app id and current interstitial
 * view to whatever object CrossPromotion.instance() returns at call time. Nothing is stored here,
 * so each call sees the instance that is current then.
 */
package com.bradero.crosspromotion;

import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.gpn.DisplayController;

public class Global {

    public static String getBaseURL() {
        return getCrossPromotion().baseURL();
    }

    public static void setBaseURL(String baseURL) {
        getCrossPromotion().setBaseURL(baseURL);
    }

    public static String getAppId() {
        return getCrossPromotion().getAppId();
    }

    public static void setAppId(String appId) {
        getCrossPromotion().setAppId(appId);
    }

    public static InterstitialAdView getCurrentAdView() {
        return getCrossPromotion().getInterstitialAdView();
    }

    public static DisplayController getCurrentDisplayController() {
        final InterstitialAdView adView = getCurrentAdView();
        // Returns null rather than dereferencing when there is no interstitial view, as
        // CrossPromotionNull reports.
        return adView != null ? adView.getDisplayController() : null;
    }

    private static CrossPromotion getCrossPromotion() {
        return CrossPromotion.instance();
    }
}
