package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK. It records the dev key, the start, the in-app events and the ad
 * revenue it receives. Its server is out of reach: start reports "no network" to the request
 * listener and a conversion failure to the conversion listener, on the main thread. A test can
 * deliver conversion data with deliverConversionData.
 */
public class AppsFlyerLib {

    /** One recorded in-app event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** One recorded ad revenue report. */
    public static class AdRevenue {
        public final AFAdRevenueData data;
        public final Map<String, Object> params;

        AdRevenue(AFAdRevenueData data, Map<String, Object> params) {
            this.data = data;
            this.params = params;
        }
    }

    private static AppsFlyerLib instance;

    /** What the project sent, for tests. */
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public String startedWithDevKey;
    public final List<Event> events = new ArrayList<Event>();
    public final List<AdRevenue> adRevenues = new ArrayList<AdRevenue>();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener requestListener) {
        startedWithDevKey = devKey;
        final AppsFlyerConversionListener listener = conversionListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always fails here with code -1, where the SDK sends the launch to its
                // server and calls onSuccess once it arrives.
                if (requestListener != null) requestListener.onError(-1, "no network");
                if (listener != null) listener.onConversionDataFail("no network");
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // The event is only stored, with a copy of its values, where the SDK sends it to its
        // server.
        events.add(new Event(eventName, eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        adRevenues.add(new AdRevenue(adRevenueData, additionalParameters == null ? null : new HashMap<String, Object>(additionalParameters)));
    }

    /** Test hook: the server's conversion data reaches the listener given to init. */
    public void deliverConversionData(Map<String, Object> data) {
        conversionListener.onConversionDataSuccess(data);
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        instance = null;
    }
}
