/*
 * Bridges Tapjoy Connect to native code through the activity's UI thread. onCreate stores the
 * activity and opens the Tapjoy connection with the id and secret from the constructor. onResume
 * and onPause forward app resume and pause to that connection. Each public method posts a Runnable
 * to the UI thread that calls the Tapjoy instance. The balance, spend and award requests pass a
 * notifier whose callbacks start a new thread to call the native static nativeCallback with a type
 * string, a success flag and a point total. Exceptions are printed, never rethrown, and the public
 * methods need the activity stored by onCreate.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class RSUtilsTapjoy implements IRSUtilsManagedService {
    static private String TAG = "RSUtilsTapjoy";
    
    /**
     * The id and secret are used only by requestTapjoyConnect in onCreate.
     */
    private String mTapjoyConnectId;
    private String mTapjoyConnectSecret;
    /**
     * Set in onCreate and null after onDestroy; every public method posts its work through it.
     */
    private Activity mRefActivity;
    
    public RSUtilsTapjoy(String _tapjoyConnectId, String _tapjoyConnectSecret) {
        mTapjoyConnectId = _tapjoyConnectId;
        mTapjoyConnectSecret = _tapjoyConnectSecret;
    }

    @Override
    public void onCreate(Activity _activity) {
        mRefActivity = _activity;
        Log.i(TAG, "RSUtils: TapjoyConnect");
        // The other methods reach Tapjoy only through getTapjoyConnectInstance, so they rely on
        // this request having been made first.
        TapjoyConnect.requestTapjoyConnect(_activity, mTapjoyConnectId, mTapjoyConnectSecret);
    }

    @Override
    public void onDestroy(Activity _activity) {
        mRefActivity = null;
    }

    @Override
    public void onStart(Activity _activity) {
    }

    @Override
    public void onStop(Activity _activity) {
        
    }

    @Override
    public void onResume(Activity _activity) {
        // Wrapped so that a failure reaching the Tapjoy instance is printed instead of escaping
        // the lifecycle callback.
        try {
            TapjoyConnect.getTapjoyConnectInstance().appResume();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity _activity) {
        try {
            TapjoyConnect.getTapjoyConnectInstance().appPause();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setUserId(final String userId) {
        Log.i(TAG, String.format("setUserId: %s", userId));
        // The outer try covers only posting. The inner try in run() is needed because the Tapjoy
        // call runs later on the UI thread, where the outer catch cannot reach it.
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showOffers(final String currency) {
        Log.i(TAG, String.format("showOffers: %s", currency));
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null currency shows the default offers; otherwise that currency id is
                        // used. For example, showOffers(null) calls showOffers(), and
                        // showOffers("abc") calls showOffersWithCurrencyID("abc", false).
                        if (currency == null)
                            TapjoyConnect.getTapjoyConnectInstance().showOffers();
                        else
                            TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currency, false);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void requestBalance() {
        Log.i(TAG, "requestBalance");
        
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request is asynchronous: this returns at once, and the result
                        // arrives later through one of the two notifier methods.
                        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {

                            @Override
                            public void getUpdatePoints(final String currencyName, final int _pointTotal) {
                                Log.i(TAG, String.format("getUpdatePoints: %d %s", _pointTotal, currencyName));

                                // Every response starts its own thread to enter native code. Two
                                // responses that arrive close together may therefore reach
                                // nativeCallback in either order.
                                new Thread(new Runnable() {
                                    public void run() {
                                        nativeCallback("balance", true, _pointTotal);
                                    }
                                }).start();
                            }

                            @Override
                            public void getUpdatePointsFailed(final String error) {
                                Log.i(TAG, String.format("getUpdatePointsFailed: %s", error));
                                
                                new Thread(new Runnable() {
                                    public void run() {
                                        // On failure the amount is 0 with success false, so native
                                        // code must check the flag, because a real total can also
                                        // be 0.
                                        nativeCallback("balance", false, 0);
                                    }
                                }).start();
                            }});
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void requestSpend(int _amount) {
        Log.i(TAG, String.format("requestSpend: %d", _amount));
        
        // Copied into a final local so the anonymous Runnable can capture it.
        final int amount = _amount;
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On success the callback forwards the _pointTotal that Tapjoy reports,
                        // not the amount requested here.
                        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, new TapjoySpendPointsNotifier() {
                            @Override
                            public void getSpendPointsResponse(final String currencyName, final int _pointTotal) {
                                Log.i(TAG, String.format("getSpendPointsResponse: %d %s", _pointTotal, currencyName));

                                new Thread(new Runnable() {
                                    public void run() {
                                        nativeCallback("spend", true, _pointTotal);
                                    }
                                }).start();
                            }

                            @Override
                            public void getSpendPointsResponseFailed(final String error) {
                                Log.i(TAG, String.format("getSpendPointsResponseFailed: %s", error));
                                
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Same failure shape as the balance request: ("spend",
                                        // false, 0).
                                        nativeCallback("spend", false, 0);
                                    }
                                }).start();
                            }

                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void requestAward(int _amount) {
        Log.i(TAG, String.format("requestAward: %d", _amount));
        
        final int amount = _amount;
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Mirrors requestSpend, but reports through nativeCallback with type
                        // "award".
                        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(amount, new TapjoyAwardPointsNotifier() {
                            @Override
                            public void getAwardPointsResponse(final String currencyName, final int _pointTotal) {
                                Log.i(TAG, String.format("getAwardPointsResponse: %d %s", _pointTotal, currencyName));

                                new Thread(new Runnable() {
                                    public void run() {
                                        nativeCallback("award", true, _pointTotal);
                                    }
                                }).start();
                            }

                            @Override
                            public void getAwardPointsResponseFailed(final String error) {
                                Log.i(TAG, String.format("getAwardPointsResponseFailed: %s", error));
                                
                                new Thread(new Runnable() {
                                    public void run() {
                                        nativeCallback("award", false, 0);
                                    }
                                }).start();
                            }

                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void actionComplete(final String engagementId) {
        Log.i(TAG, "actionComplete: " + engagementId);

        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Forwards the engagement id unchanged to Tapjoy on the UI thread.
                        TapjoyConnect.getTapjoyConnectInstance().actionComplete(engagementId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /************************************************ native callbacks ***/
    protected native static void nativeCallback(String _type, boolean _success, int _amount);

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
