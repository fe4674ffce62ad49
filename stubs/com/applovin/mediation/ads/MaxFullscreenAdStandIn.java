package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the AppLovin MAX full-screen ad stand-ins (not an SDK class). No ad is ever
 * ready on its own: loadAd only records a pending request, which a test completes with
 * completeLoad or fails with failLoad. showAd of a ready ad plays it through: displayed, revenue
 * paid, (rewarded), hidden. All listener callbacks arrive on the main thread.
 */
public abstract class MaxFullscreenAdStandIn {
    protected final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private MaxError nextShowError;

    /** What the project did, for tests. */
    public int loadRequests;
    public boolean loadPending;
    public final List<String> shownPlacements = new ArrayList<String>();

    protected MaxFullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        loadRequests++;
        loadPending = true;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    protected void show(final String placement) {
        shownPlacements.add(placement);
        final MaxAd ad = loadedAd != null ? loadedAd : new MaxAd(adUnitId, format, "", "", 0.0);
        ad.setPlacement(placement);
        final MaxError error = loadedAd == null ? new MaxError(-24, "No ad is ready") : nextShowError;
        loadedAd = null;
        nextShowError = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onAdDisplayFailed(ad, error);
                    return;
                }
                listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                onPlayedThrough(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /** Called between display and hide of a shown ad. */
    protected void onPlayedThrough(MaxAd ad) {
    }

    /** Test hook: the pending load succeeds with an ad from this network and revenue. */
    public void completeLoad(String networkName, double revenue) {
        if (!loadPending) throw new IllegalStateException("no load was requested for " + adUnitId);
        loadPending = false;
        final MaxAd ad = new MaxAd(adUnitId, format, networkName, networkName + "-placement", revenue);
        loadedAd = ad;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    /** Test hook: the pending load fails with this error. */
    public void failLoad(int code, String message) {
        if (!loadPending) throw new IllegalStateException("no load was requested for " + adUnitId);
        loadPending = false;
        final MaxError error = new MaxError(code, message);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    /** Test hook: the next show of a ready ad fails to display with this error. */
    public void failNextShow(int code, String message) {
        nextShowError = new MaxError(code, message);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
