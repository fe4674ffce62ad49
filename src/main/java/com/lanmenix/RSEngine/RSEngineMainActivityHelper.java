/*
 * Finds the game's RelativeLayout: first the GameViewFragment by its fragment tag, then the view
 * inside it tagged with its layout tag. Any failure prints a trace and returns null, for example
 * an activity that is not a FragmentActivity, a missing fragment or view, or a view of another
 * type.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

public class RSEngineMainActivityHelper {
    public static RelativeLayout findGameViewLayout(Activity activity) {
        RelativeLayout gameViewLayout = null;
        try {
            gameViewLayout = (RelativeLayout) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(GameViewFragment.FRAGMENT_TAG).
                    getView().findViewWithTag(GameViewFragment.LAYOUT_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameViewLayout;
    }
}
