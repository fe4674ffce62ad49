package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad as its listeners see it: unit, format, network, placement and
 * revenue. The ad stand-ins create one when a test makes a load succeed.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private String placement;

    /**
     * The SDK's MaxAd is an interface that the SDK implements; this stub is a class any code can
     * build.
     */
    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
    }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public String getNetworkName() { return networkName; }
    public String getNetworkPlacement() { return networkPlacement; }
    public double getRevenue() { return revenue; }
    public String getPlacement() { return placement; }

    /** Set by the ad stand-ins when the ad is shown for a placement. */
    public void setPlacement(String placement) { this.placement = placement; }
}
