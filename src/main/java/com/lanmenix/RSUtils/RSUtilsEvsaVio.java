/*
 * Wraps the EvsaVio SDK as a lifecycle-managed service that shares one activity reference between
 * the lifecycle callbacks and the public calls. onCreate sets that reference and onDestroy clears
 * it, so Cache, OpenShop and GrantReward work only between those two calls. Outside that window,
 * posting to the UI thread fails, and the exception is caught and printed. Within it, each call
 * posts a Runnable and returns at once; the EvsaVio call runs later on the UI thread.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evsavio.android.EvsaVio;

/**
 * Initializes EvsaVio when the activity is created. The public calls run on the UI thread and
 * do nothing until EvsaVio reports it is initialized.
 */
public class RSUtilsEvsaVio implements IRSUtilsManagedService {
    static private String TAG = "RSUtilsEvsaVio";
    
    /**
     * Kept from the constructor only so that onCreate can pass it to EvsaVio.initialize.
     */
    private String mIdentifier;
    private boolean mTestMode;
    /**
     * The activity from onCreate, set back to null by onDestroy. It is used both to reach the UI
     * thread and to start the pending intent.
     */
    private Activity mRefActivity;
    
    public RSUtilsEvsaVio(String _identifier, boolean _testMode) {
        Log.i(TAG, String.format("Instance created"));
        mIdentifier = _identifier;
        mTestMode = _testMode;
    }

    @Override
    public void onCreate(Activity _activity) {
        mRefActivity = _activity;
        // The public calls depend on this having run, since their posted code checks
        // EvsaVio.isInitialized before doing anything.
        EvsaVio.initialize(_activity, mIdentifier, mTestMode);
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
    
    /**
     * Asks EvsaVio for a pending notification intent on the UI thread and, if one exists, starts
     * it from the stored activity.
     */
    public void Cache() {
        Log.i(TAG, String.format("Cache"));
        
        // This try covers only posting the Runnable; an exception thrown later inside run()
        // happens on the UI thread and never reaches this catch.
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (EvsaVio.isInitialized()) {
                        Intent _intent = EvsaVio.getPendingNotificationIntent();
                        // With no pending notification intent, or once onDestroy has run, nothing
                        // is started.
                        if (_intent != null && mRefActivity != null) {  
                            mRefActivity.startActivity(_intent);
                        }
                    }
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OpenShop() {
        Log.i(TAG, "OpenShop");

        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (EvsaVio.isInitialized())
                        EvsaVio.openShop();
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Both parameters are final so the anonymous Runnable can capture them and use them when it
     * runs later.
     */
    public void GrantReward(final String rewardId, final int amount) {
        Log.i(TAG, String.format("GrantReward"));
        
        try {
            mRefActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (EvsaVio.isInitialized())
                        EvsaVio.grantReward(rewardId, amount);
                }});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
