/*
 * Holds two pieces of static state: the current Activity, which DeviceInfoHelper uses for its
 * lookups, and an optional WebView. onBackPressed lets the caller know whether that WebView
 * consumed a back press.
 */
package com.pellazo;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class CrossPromoHelper {

    public static WebView mWebView = null;
    /**
     * Returns 1 when the WebView handled the press, either by going back in its history or by
     * being removed, and 0 when no WebView is set or an exception is caught.
     */
    public static int onBackPressed() {
        try {
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ((FrameLayout) mWebView.getParent().getParent()).removeView(((View) mWebView.getParent()));
                    mWebView = null;
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static Activity mActivity;

    public static void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return mActivity;
    }
}
