/*
 * Tests RSEngineSurface as the engine's input source. Touch events dispatched to the surface reach
 * the engine as nativeTouch calls in density-scaled coordinates, and events that are too old are
 * dropped. The soft keyboard is shown and hidden through NativeInterface, and IME text and keys
 * reach the engine as composing, character and key calls. IME input is not sent while NativeMutex
 * is held.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSEngineSurfaceTest {

    @After
    public void close() {
        GameScreen.close();
    }

    /**
     * Builds an event with one pointer per x,y pair, and each pointer's id is its index; a
     * trailing odd value is ignored because n = xy.length / 2.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both the given time, which is what the stale-event check
        // compares against.
        return MotionEvent.obtain(time, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void twoPointerGestureReachesTheEngineScaledAndStaleEventsAreDropped() {
        MainActivity activity = GameScreen.start();
        RSEngineSurface surface = (RSEngineSurface) activity.getGameView();
        long now = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        surface.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, 100, 200));
        surface.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 300, 400));
        surface.dispatchTouchEvent(event(now, MotionEvent.ACTION_MOVE, 110, 210, 310, 410));
        surface.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_UP | second, 110, 210, 310, 410));
        surface.dispatchTouchEvent(event(now, MotionEvent.ACTION_UP, 120, 220));
        // An event 401 ms older than now is rejected: dispatch returns false and nothing is logged
        // for it.
        assertFalse(surface.dispatchTouchEvent(event(now - 401, MotionEvent.ACTION_DOWN, 100, 200)));

        // Phases 1, 2 and 3 follow down, move and up. The move reports both pointers, while
        // pointer-down and pointer-up report only the changing pointer. The fifth value is 1 only
        // for pointer 0.
        assertEquals(Arrays.asList("nativeTouch(0,1,50,100,1)", "nativeTouch(1,1,150,200,0)",
                "nativeTouch(0,2,55,105,1)", "nativeTouch(1,2,155,205,0)", "nativeTouch(1,3,155,205,0)",
                "nativeTouch(0,3,60,110,1)"), EngineLog.calls("nativeTouch("));
    }

    @Test
    public void keyboardShowsOnTheGameViewAndImeInputReachesTheEngine() {
        MainActivity activity = GameScreen.start();
        RSEngineSurface surface = (RSEngineSurface) activity.getGameView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        NativeInterface.showKeyboard();
        // The keyboard is shown asynchronously, so the test waits for it and then checks that the
        // surface took focus.
        EngineLog.waitFor(() -> shadowOf(imm).isSoftInputVisible());
        assertTrue(surface.isFocused());

        InputConnection ime = surface.onCreateInputConnection(new EditorInfo());
        ime.setComposingText("f", 1);
        ime.commitText("Hi", 1);
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Composing "f" is reported, then cleared when text is committed. Commit sends one
        // character per letter: H is 72, i is 105. Enter and Delete arrive as codes 13 and 8, each
        // as press, character, release. The full log is compared, so nothing else may be logged.
        assertEquals(Arrays.asList("nativeComposingText(f)", "nativeComposingText()", "nativeCharacter(72)",
                "nativeCharacter(105)", "nativeKey(13,1)", "nativeCharacter(13)", "nativeKey(13,0)",
                "nativeKey(8,1)", "nativeCharacter(8)", "nativeKey(8,0)"), EngineLog.lines());

        // While other native work holds the lock, Enter is not sent, neither its press nor its release.
        NativeMutex.lock();
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        NativeMutex.unlock();
        // Still 10 lines after unlocking, so the dropped Enter is not queued and replayed later.
        assertEquals(10, EngineLog.lines().size());

        NativeInterface.hideKeyboard();
        EngineLog.waitFor(() -> !shadowOf(imm).isSoftInputVisible());
        // Hiding the keyboard also makes the surface unfocusable, not just unfocused.
        assertFalse(surface.isFocusable());
    }
}
