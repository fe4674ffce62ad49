package com.eltenix.analytics.external;

/**
 * Stand-in for the eltenix analytics API's tracking switch; the project sets only Enable.
 */
public enum DTDTrackingStatus {
    Enable
}
