package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin MAX SDK entry point. It records the mediation provider, the
 * initializations and the mediation debugger openings; initialization completes on the main
 * thread, as the real SDK reports it.
 */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    /** What the project sent, for tests. */
    public String mediationProvider;
    public int initializeCount;
    public int mediationDebuggerShown;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        getInstance(context).initializeCount++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public void showMediationDebugger() {
        // This stub only counts the call, where the SDK opens its mediation debugger screen.
        mediationDebuggerShown++;
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        instance = null;
    }
}
