/*
 * Callbacks through which the ad delegates report errors, rewards, and display start and end, each
 * tagged with ad type, network and tag.
 */
package com.lanmenix.RSEngine;

interface IOfferwallHelperDelegate {
    void onAdsError(eOfferwallAdType adType, String network, String tag, String message, int code);
    void onReceiveReward(eOfferwallAdType adType, String network, String tag, String name, int amount, double value);
    void onVideoStart(eOfferwallAdType adType, String network, String tag);
    void onVideoEnd(eOfferwallAdType adType, String network, String tag, double value);
}
