package com.eltenix.analytics.external.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the eltenix analytics API's custom event parameters: named string or int values.
 * Printed sorted by name, e.g. {a=1, b=x}.
 */
public class DTDCustomEventParameters {
    private final Map<String, Object> values = new TreeMap<String, Object>();

    public void add(String key, String value) {
        values.put(key, value);
    }

    public void add(String key, int value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
