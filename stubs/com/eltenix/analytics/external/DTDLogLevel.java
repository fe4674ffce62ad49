package com.eltenix.analytics.external;

/**
 * Stand-in for the eltenix analytics API's log levels; the project sets only Error.
 */
public enum DTDLogLevel {
    Error
}
