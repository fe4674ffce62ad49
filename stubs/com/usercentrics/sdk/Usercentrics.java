package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Usercentrics consent SDK. It records the options given to initialize. Its
 * ruleset server is out of reach, so isReady reports the error "no network connection" unless a
 * test has set the ready status with setReadyStatus. Callbacks arrive on the main thread; isReady
 * before initialize reports an error.
 */
public class Usercentrics {
    /** What the project sent, for tests. */
    public static UsercentricsOptions options;
    public static int initializeCount;

    private static UsercentricsReadyStatus readyStatus;

    public static void initialize(Context context, UsercentricsOptions usercentricsOptions) {
        options = usercentricsOptions;
        initializeCount++;
    }

    public static void isReady(final UsercentricsCallback<UsercentricsReadyStatus> onSuccess,
                               final UsercentricsCallback<UsercentricsError> onFailure) {
        final UsercentricsOptions opts = options;
        final UsercentricsReadyStatus status = readyStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (opts == null)
                    onFailure.invoke(new UsercentricsError("Usercentrics was not initialized"));
                else if (status == null)
                    onFailure.invoke(new UsercentricsError("Failed to fetch the ruleset " + opts.getRuleSetId() + ": no network connection"));
                else
                    onSuccess.invoke(status);
            }
        });
    }

    /**
     * Test hook: the ruleset loads and says whether consent must be collected; bannerRequiredAtLocation
     * null means the ruleset has no location rule.
     */
    public static void setReadyStatus(boolean shouldCollectConsent, Boolean bannerRequiredAtLocation) {
        readyStatus = new UsercentricsReadyStatus(shouldCollectConsent,
                bannerRequiredAtLocation == null ? null : new GeolocationRuleset(bannerRequiredAtLocation));
    }

    /** Test hook: forget everything recorded and the ready status. */
    public static void reset() {
        options = null;
        initializeCount = 0;
        readyStatus = null;
        UsercentricsBanner.shown.clear();
    }
}
