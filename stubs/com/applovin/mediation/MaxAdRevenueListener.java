package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's revenue listener, told of each paid impression.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
