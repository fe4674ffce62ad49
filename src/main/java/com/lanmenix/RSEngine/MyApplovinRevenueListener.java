/*
 * Reports each paid AppLovin MAX ad impression to Firebase Analytics as an "ad_impression" event
 * and to AppsFlyer as ad revenue, labelling both in USD. Both ad delegates register an instance as
 * their revenue listener, so interstitial and rewarded revenue follow this same path.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

class MyApplovinRevenueListener implements MaxAdRevenueListener {

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // Ad revenue
        double revenue = ad.getRevenue();

        // Send ad revenue info to Firebase
        Context context = OfferwallManager.m_activity.getApplicationContext();
        // Gets the application context from OfferwallManager.m_activity, which must be set when a
        // revenue callback arrives.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        firebaseAnalytics.logEvent("ad_impression", bundle);

        // Send ad revenue info to AppsFlyer
        AFAdRevenueData adRevenueData = new AFAdRevenueData(ad.getNetworkName(), MediationNetwork.APPLOVIN_MAX, "USD", revenue);
        Map<String, Object> adRevenueParams = new HashMap<String, Object>();
        adRevenueParams.put("ad_unit", ad.getAdUnitId() );
        adRevenueParams.put( "ad_type", ad.getFormat().getLabel() );
        adRevenueParams.put("placement", ad.getPlacement() );
        // The AppsFlyer parameters repeat the ad unit and format and add the placement, which the
        // Firebase event does not carry.
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, adRevenueParams);
    }

}
