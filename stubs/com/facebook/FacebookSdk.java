package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context it is started with.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile boolean debugEnabled;

    public static void sdkInitialize(Context context) {
        // Only stores it; the SDK also loads app settings.
        applicationContext = context.getApplicationContext();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
