package com.eltenix.analytics.external.analytics;

/**
 * Stand-in for the eltenix analytics API's currency accrual kinds.
 */
public enum DTDAccrualType {
    Earned, Bought
}
