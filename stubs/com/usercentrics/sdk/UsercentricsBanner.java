package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Usercentrics consent banner. showFirstLayer records the banner as shown; the
 * user's answer comes from a test through answer(), delivered on the main thread.
 */
public class UsercentricsBanner {
    /** Every banner shown, for tests. */
    public static final List<UsercentricsBanner> shown = new ArrayList<UsercentricsBanner>();

    public final Context context;
    public final BannerSettings settings;
    private UsercentricsCallback<UsercentricsConsentUserResponse> callback;

    public UsercentricsBanner(Context context, BannerSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void showFirstLayer(UsercentricsCallback<UsercentricsConsentUserResponse> callback) {
        this.callback = callback;
        shown.add(this);
    }

    /** Test hook: the user closes the banner with this interaction. */
    public void answer(final UsercentricsUserInteraction interaction) {
        final UsercentricsCallback<UsercentricsConsentUserResponse> cb = callback;
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.invoke(new UsercentricsConsentUserResponse(interaction));
            }
        });
    }
}
