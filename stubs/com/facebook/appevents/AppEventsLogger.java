package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: app events go nowhere; each one is recorded in
 * LOGGED as "name", "name value", "name {key=value, ...}" or "purchase amount currency".
 */
public class AppEventsLogger {
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        // The application id is ignored, where the SDK logs events under that app.
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        LOGGED.add("activateApp");
    }

    public void logEvent(String eventName) {
        LOGGED.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        LOGGED.add(eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName + " {");
        String sep = "";
        // A null Bundle throws here, where the SDK accepts null parameters.
        for (String key : new TreeSet<String>(parameters.keySet())) {
            line.append(sep).append(key).append('=').append(parameters.get(key));
            sep = ", ";
        }
        LOGGED.add(line.append('}').toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        LOGGED.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
