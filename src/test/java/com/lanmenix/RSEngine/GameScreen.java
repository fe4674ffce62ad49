package com.lanmenix.RSEngine;

import android.content.Intent;

import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs the launcher activity up to the game screen, and closes it after the test. */
public final class GameScreen {
    private static ActivityController<MainActivity> running;

    /** Starts the activity with the given intent; the engine log keeps what the start sent. */
    public static ActivityController<MainActivity> start(Intent intent) {
        EngineLog.clear();
        running = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = running.get();
        EngineLog.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(GameViewFragment.FRAGMENT_TAG) != null);
        return running;
    }

    /** Starts the activity; the engine log is cleared once the game screen is up. */
    public static MainActivity start() {
        MainActivity activity = start(null).get();
        EngineLog.clear();
        return activity;
    }

    /** Pauses, stops and destroys the activity, so the engine layer's static state starts clean. */
    public static void close() {
        if (running != null && !running.get().isDestroyed()) {
            running.pause().stop().destroy();
        }
        running = null;
    }
}
