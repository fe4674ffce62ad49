package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics. It records the user id the project sets.
 */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    /** The last user id set, for tests. */
    public String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        instance = null;
    }
}
