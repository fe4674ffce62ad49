package com.lanmenix.RSEngine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;
import com.lanmenix.FarmUp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBaseTest {

    @After
    public void close() {
        NativeInterface.accelerometerStop();
        GameScreen.close();
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsCloses() throws Exception {
        MainActivity activity = GameScreen.start();
        String again = activity.getString(R.string.string_back_pressed_again);

        activity.onBackPressed();
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Thread.sleep(1600);
        ShadowToast.reset();
        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast(again));
        assertFalse(activity.isFinishing());

        Thread.sleep(50); // the presses must be at least 1 ms apart: a 0 ms gap counts as a first press
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleAndFocusReachTheEngineInOrder() {
        ActivityController<MainActivity> controller = GameScreen.start(null);
        EngineLog.clear();
        List<String> kinds = Arrays.asList("nativeStart(", "nativeResume(", "nativePause(", "nativeStop(",
                "nativeSaveInstanceState(", "releaseFMOD(", "nativeDestroy(");

        // A second onResume without onPause only warns.
        NativeInterface.onResume(controller.get());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("called NativeInterface.onResume without onPause"));

        controller.windowFocusChanged(false).windowFocusChanged(true);
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();

        StringBuilder calls = new StringBuilder();
        for (String line : EngineLog.lines()) {
            for (String kind : kinds) if (line.startsWith(kind)) calls.append(line).append(' ');
        }
        assertEquals("nativePause() nativeStart() nativeResume() nativePause() nativeStop() "
                + "nativeSaveInstanceState() releaseFMOD(obj) nativeDestroy(obj) ", calls.toString());
    }

    @Test
    public void comingBackFromTheBackgroundKeepsTheRunningEngine() {
        ActivityController<MainActivity> controller = GameScreen.start(null);
        EngineLog.clear();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EngineLog.contains("nativeDestroy("));
        assertFalse(EngineLog.contains("nativeCreate("));
        assertTrue(NativeInterface.debugGetIab() != null);
    }

    @Test
    public void accelerometerSpikesAreReportedAsAShake() throws Exception {
        ActivityController<MainActivity> controller = GameScreen.start(null);
        EngineLog.clear();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        // While paused the interval is only remembered; resuming registers the sensor.
        controller.pause();
        assertTrue(NativeInterface.accelerometerStart(20));
        assertFalse(shadowSensors.hasListener(controller.get()));
        controller.resume();
        assertTrue(shadowSensors.hasListener(controller.get(), accelerometer));

        send(shadowSensors, accelerometer, 0, 0, 20, 20, 20);
        List<String> events = EngineLog.calls("nativeAccelerometerEvent(");
        assertEquals(4, events.size());
        assertEquals("nativeAccelerometerEvent(5,-2.03943,-0,-0,1)", events.get(3));

        // Spikes spread over more than 500 ms are no shake.
        EngineLog.clear();
        send(shadowSensors, accelerometer, 300, 0, 20, 0, 20, 0, 20);
        assertEquals(6, EngineLog.calls("nativeAccelerometerEvent(").size());
        for (String line : EngineLog.calls("nativeAccelerometerEvent(")) assertTrue(line, line.endsWith(",0)"));
    }

    /** Sends x readings (in m/s2), pausing pauseMs after each spike. */
    private static void send(ShadowSensorManager sensors, Sensor sensor, long pauseMs, float... xs) throws Exception {
        for (float x : xs) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] { x, 0, 0 }).setTimestamp(5_000_000L).build());
            if (x > 0) Thread.sleep(pauseMs);
        }
    }
}
