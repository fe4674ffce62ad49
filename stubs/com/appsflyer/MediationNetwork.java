package com.appsflyer;

/**
 * Stand-in for AppsFlyer's list of mediation networks; the project names only AppLovin MAX.
 */
public enum MediationNetwork {
    /**
     * The SDK's enum lists many more networks than this one.
     */
    APPLOVIN_MAX
}
