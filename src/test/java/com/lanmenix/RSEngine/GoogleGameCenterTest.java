package com.lanmenix.RSEngine;

import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.lanmenix.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameCenterTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game up to the game screen (which initializes the game center), signed out. */
    @Before
    public void startTheGame() {
        PlayGames.reset();
        GameScreen.start();
        idle();
        EngineLog.clear();
    }

    @After
    public void closeTheGame() {
        GameScreen.close();
    }

    @Test
    public void initAndAuthStatusReachTheEngine() {
        NativeInterface.gcRequestInitStatus();
        NativeInterface.gcRequestAuthStatus();
        idle();
        assertEquals(List.of("nativeGameCenterOnInitStatusChanged(1)", "nativeGameCenterOnAuthStatusChanged(0)"),
                EngineLog.calls("nativeGameCenter"));
    }

    @Test
    public void signInTheServiceRefusesThenOneItAllowsGiveTheMatchingAuthStatus() {
        NativeInterface.gcRequestSignIn();
        idle();
        PlayGames.allowSignIn("g4711", "Ann");
        NativeInterface.gcRequestSignIn();
        idle();
        assertEquals(List.of("nativeGameCenterOnAuthStatusChanged(0)", "nativeGameCenterOnAuthStatusChanged(1)"),
                EngineLog.calls("nativeGameCenterOnAuthStatusChanged"));
    }

    @Test
    public void playerInfoAfterSignInReachesTheEngine() {
        PlayGames.allowSignIn("g4711", "Ann");
        NativeInterface.gcRequestSignIn();
        idle();
        EngineLog.clear();
        NativeInterface.gcRequestPlayerInfo();
        idle();
        assertEquals(List.of("nativeGameCenterOnPlayerInfoUpdated(g4711,Ann)"),
                EngineLog.calls("nativeGameCenterOnPlayerInfoUpdated"));
    }

    @Test
    public void failedPlayerLookupReportsNoPlayerAndThrowsNothing() {
        // Signed out: the lookup fails. A listener that threw would surface here, from idle().
        NativeInterface.gcRequestPlayerInfo();
        idle();
        assertEquals(List.of("nativeGameCenterOnPlayerInfoUpdated(null,null)"),
                EngineLog.calls("nativeGameCenterOnPlayerInfoUpdated"));
    }
}
