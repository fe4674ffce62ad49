package com.eltenix.analytics.external.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the eltenix analytics API (a single INSTANCE). It keeps each call it receives as one
 * line "method(arg,arg,...)" in calls, maps and parameters printed sorted by key, e.g.
 * "levelUp(5,{coins=10})". Events are only recorded: the analytics server is out of reach.
 */
public class DTDAnalytics {
    public static final DTDAnalytics INSTANCE = new DTDAnalytics();

    /** Every call received, in order, for tests. */
    public final List<String> calls = new ArrayList<String>();

    private DTDAnalytics() {
    }

    private void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public void initialize(String appKey, DTDAnalyticsConfiguration configuration, Context context) {
        record("initialize(" + appKey + "," + configuration + ")");
    }

    public void setUserId(String userId) {
        record("setUserId(" + userId + ")");
    }

    public void setCurrentLevel(int level) {
        record("setCurrentLevel(" + level + ")");
    }

    public void tutorial(int step) {
        record("tutorial(" + step + ")");
    }

    public void levelUp(int level, Map<String, Long> resources) {
        record("levelUp(" + level + "," + new TreeMap<String, Long>(resources) + ")");
    }

    public void customEvent(String name) {
        record("customEvent(" + name + ")");
    }

    public void customEvent(String name, DTDCustomEventParameters parameters) {
        record("customEvent(" + name + "," + parameters + ")");
    }

    public void realCurrencyPayment(String orderId, float price, String productId, String currencyCode) {
        record("realCurrencyPayment(" + orderId + "," + price + "," + productId + "," + currencyCode + ")");
    }

    public void virtualCurrencyPayment(String purchaseId, String purchaseType, int purchaseAmount, int purchasePrice, String purchaseCurrency) {
        record("virtualCurrencyPayment(" + purchaseId + "," + purchaseType + "," + purchaseAmount + "," + purchasePrice + "," + purchaseCurrency + ")");
    }

    public void currencyAccrual(String currencyName, int currencyAmount, String source, DTDAccrualType accrualType) {
        record("currencyAccrual(" + currencyName + "," + currencyAmount + "," + source + "," + accrualType + ")");
    }

    public void socialNetworkConnect(DTDSocialNetwork network) {
        record("socialNetworkConnect(" + network + ")");
    }

    /** Test hook: forget everything recorded. */
    public void reset() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
