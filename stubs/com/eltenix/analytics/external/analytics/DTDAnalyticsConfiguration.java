/*
 * Unlike the analytics API's class, this stub has setters but no getters for these values.
 */
package com.eltenix.analytics.external.analytics;

import com.eltenix.analytics.external.DTDLogLevel;
import com.eltenix.analytics.external.DTDTrackingStatus;

/**
 * Stand-in for the eltenix analytics API's start configuration: log level, user id, level and
 * tracking switch.
 */
public class DTDAnalyticsConfiguration {
    private DTDLogLevel logLevel;
    private String userId;
    private int currentLevel;
    private DTDTrackingStatus trackingAvailability;

    public void setLogLevel(DTDLogLevel logLevel) { this.logLevel = logLevel; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setCurrentLevel(int currentLevel) { this.currentLevel = currentLevel; }
    public void setTrackingAvailability(DTDTrackingStatus status) { this.trackingAvailability = status; }

    @Override
    public String toString() {
        return "logLevel=" + logLevel + ",userId=" + userId + ",level=" + currentLevel + ",tracking=" + trackingAvailability;
    }
}
