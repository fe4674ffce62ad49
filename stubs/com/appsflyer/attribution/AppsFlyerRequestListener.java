package com.appsflyer.attribution;

/**
 * Stand-in for AppsFlyer's request listener, told whether the launch report reached the server.
 */
public interface AppsFlyerRequestListener {
    void onSuccess();
    void onError(int errorCode, String errorDesc);
}
