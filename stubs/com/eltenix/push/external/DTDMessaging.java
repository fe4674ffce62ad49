package com.eltenix.push.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the eltenix push API (a single INSTANCE). It records the context, the listener and
 * the starts it receives. startPushService registers with the push server, which is out of reach:
 * the listener gets onPushServiceRegistrationFailed("no network") on the main thread, unless a
 * test has set a token with setRegistrationToken, then onPushServiceRegistrationSuccessful(token).
 * Starting before initialize fails the same way with "not initialized".
 */
public class DTDMessaging {
    public static final DTDMessaging INSTANCE = new DTDMessaging();

    /** What the project sent, for tests. */
    public Context context;
    public DTDPushListener listener;
    public int startCount;

    private String registrationToken;

    private DTDMessaging() {
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public void setPushListener(DTDPushListener listener) {
        this.listener = listener;
    }

    public void startPushService() {
        startCount++;
        final DTDPushListener l = listener;
        final boolean initialized = context != null;
        final String token = registrationToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (!initialized) l.onPushServiceRegistrationFailed("not initialized");
                else if (token == null) l.onPushServiceRegistrationFailed("no network");
                else l.onPushServiceRegistrationSuccessful(token);
            }
        });
    }

    /** Test hook: the push server registers this install under the token. */
    public void setRegistrationToken(String token) {
        registrationToken = token;
    }

    /** Test hook: a push message arrives for the listener, on the main thread. */
    public void deliverPush(final Map<String, String> data) {
        final DTDPushListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onPushNotificationReceived(data);
            }
        });
    }

    /** Test hook: forget everything recorded and the token. */
    public void reset() {
        context = null;
        listener = null;
        startCount = 0;
        registrationToken = null;
    }
}
