package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's rewarded ad listener: the full-screen callbacks plus the reward.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
