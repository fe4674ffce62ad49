/*
 * Launches MainActivity one lifecycle step at a time and records each fragment class that has a
 * view, in first-seen order, until the game fragment appears. It then prints that screen path, the
 * decor view tree and every engine log line. If the game does not show within 10 s,
 * EngineLog.waitFor fails the run.
 */
package com.lanmenix.FarmUp;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmenix.EngineLog;
import com.lanmenix.RSEngine.GameViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the program under Robolectric (the host here): `mvn -q test -Dtest=Start`. Prints the
 * screens it passed through, the final view tree and what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        EngineLog.clear();
        Set<String> screens = new LinkedHashSet<>();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        BooleanSupplier gameShown = () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null) screens.add(f.getClass().getSimpleName());
            }
            return screens.contains(GameViewFragment.class.getSimpleName());
        };
        // Called once right after create and start, to catch the first screen before resume can
        // replace it.
        gameShown.getAsBoolean();
        controller.postCreate(null).resume().visible().windowFocusChanged(true);
        EngineLog.waitFor(gameShown);

        System.out.println("== Screens: " + String.join(" -> ", screens));
        System.out.println("== View tree:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("== Engine stand-in log:");
        for (String line : EngineLog.lines()) System.out.println("  " + line);
    }

    private static void print(View view, String indent) {
        // Each level of children is printed one indent deeper. Any view whose visibility is not
        // VISIBLE is marked hidden.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
