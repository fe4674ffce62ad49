package com.eltenix.analytics.external.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the eltenix analytics API's user card (a single INSTANCE). It keeps each property
 * set as "set(name,value)" in calls.
 */
public class DTDUserCard {
    public static final DTDUserCard INSTANCE = new DTDUserCard();

    /** Every call received, in order, for tests. */
    public final List<String> calls = new ArrayList<String>();

    private DTDUserCard() {
    }

    public void set(String key, int value) {
        synchronized (calls) {
            calls.add("set(" + key + "," + value + ")");
        }
    }
}
