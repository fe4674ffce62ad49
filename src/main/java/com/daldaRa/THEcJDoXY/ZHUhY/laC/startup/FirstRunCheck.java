/*
 * Uses a private preferences file to count calls from the main activity, setting one flag per call
 * until both are set, after which each call shows a long toast.
 */
package com.daldaRa.THEcJDoXY.ZHUhY.laC.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lanmenix.FarmUp.MainActivity;

public class FirstRunCheck {

    // The first two runs only set flags; every later run shows the toast.
    public static void runFirstRunCheck(MainActivity activity) {
        SharedPreferences prefs = activity.
                getSharedPreferences("check", Context.MODE_PRIVATE);

        // Missing keys read as false, and the outer flag is always written first, so the inner one
        // is only set on a later call.
        if (prefs.getBoolean("checked_and", false)) {

            if (prefs.getBoolean("checked_ram", false)) {
                Toast.makeText(activity,
                        "Скaчано с www.mirror-site.example.",
                        Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so the flag is stored before this returns.
                editor.putBoolean("checked_ram", true).commit();
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("checked_and", true).commit();
        }
    }
}
