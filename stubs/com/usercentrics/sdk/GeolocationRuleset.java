package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's location ruleset: whether a banner is required here.
 */
public class GeolocationRuleset {
    private final boolean bannerRequiredAtLocation;

    public GeolocationRuleset(boolean bannerRequiredAtLocation) {
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }

    public boolean getBannerRequiredAtLocation() {
        return bannerRequiredAtLocation;
    }
}
