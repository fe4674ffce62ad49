package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object. It records that the project initialised it.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    /** How many times the project called initializeApp, for tests. */
    public static int initializeCount;

    public static synchronized FirebaseApp initializeApp(Context context) {
        initializeCount++;
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        instance = null;
        initializeCount = 0;
    }
}
