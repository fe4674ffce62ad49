package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's conversion listener: the attribution callbacks the project implements.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);
    void onConversionDataFail(String errorMessage);
    void onAppOpenAttribution(Map<String, String> data);
    void onAttributionFailure(String errorMessage);
}
