/*
 * A lifecycle-managed service that holds an identifier, a testing flag and the activity between
 * onCreate and onDestroy. LoadAd and ShowAd write a log line only. A native static callback taking
 * a type string is declared for native code to implement.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;

public class RSUtilsMopubInterstitial implements IRSUtilsManagedService {
    static private String TAG = "RSUtilsMopubInterstitial";
    
    /**
     * Stored from the constructor.
     */
    private String mIdentifier;
    private boolean mIsForTesting;
    /**
     * Set in onCreate and cleared to null in onDestroy.
     */
    private Activity mRefActivity;
    
    public RSUtilsMopubInterstitial(String _identifier, boolean _forTesting) {
        mIdentifier = _identifier;
        mIsForTesting = _forTesting;
    }

    @Override
    public void onCreate(Activity _activity) {
        mRefActivity = _activity;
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
    public void onPause(Activity _activity) {
        
    }

    @Override
    public void onResume(Activity _activity) {
        
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    public void LoadAd() {
        Log.i(TAG, String.format("LoadAd"));
    }
    
    public void ShowAd() {
        Log.i(TAG, String.format("ShowAd"));
    }
    
    /************************************************ native callbacks ***/
    protected native static void nativeCallback(String _type);
}
