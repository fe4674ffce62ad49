package com.lanmenix.RSEngine;

/**
 * Ad delegates report events here; value is the revenue taken from the ad.
 */
interface IOfferwallHelperDelegate {
    void onAdsError(eOfferwallAdType eOfferwallAdType, String network, String tag, String message, int code);
    void onReceiveReward(eOfferwallAdType eOfferwallAdType, String network, String tag, String name, int amount, double value);
    void onVideoStart(eOfferwallAdType eOfferwallAdType, String network, String tag);
    void onVideoEnd(eOfferwallAdType eOfferwallAdType, String network, String tag, double value);
}
