package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics. It records every logged event with a copy of its parameters.
 */
public class FirebaseAnalytics {

    /** One recorded event. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    /** Every event the project logged, for tests. */
    public final List<Event> events = new ArrayList<Event>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Events stay in memory and are never sent. The bundle copy keeps later changes to the
     * caller's bundle out of the record.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        instance = null;
    }
}
