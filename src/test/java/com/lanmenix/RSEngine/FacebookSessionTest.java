/*
 * Drives the Facebook session bridge from the engine's side under Robolectric. Each test starts
 * the game through GameScreen, clears the token and the Graph answers, calls NativeFacebookHelper
 * as the engine would, and reads the engine's callbacks from EngineLog. Login, Graph requests,
 * photo posts and dialog outcomes are each checked for the delegate number and request id they
 * carry back.
 */
package com.lanmenix.RSEngine;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Session bridge: NativeFacebookHelper -> FacebookHelper -> FBLoginDelegate / FBRequestDelegate. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSessionTest {

    /** Starts the game up to the engine and leaves Facebook signed out with no Graph answers. */
    static MainActivity start() {
        MainActivity activity = GameScreen.start();
        AccessToken.setCurrentAccessToken(null);
        // Drops answers registered by earlier tests, so each test sees only its own.
        GraphRequest.reset();
        return activity;
    }

    @After
    public void close() {
        GameScreen.close();
    }

    static void signIn(String... permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList(permissions), null));
    }

    @Test
    public void loginSuccessAndCancelReachTheEngine() {
        start();
        // 7 is the delegate number the engine gets back in every login callback below.
        NativeFacebookHelper.nativeInitWithSessionDelegate("app1", 7);

        // Queues exactly one successful login. The second authorize finds none and reports a
        // failed login, so only one didLogin call exists.
        LoginManager.setNextLogin("tok1");
        NativeFacebookHelper.nativeAuthorize("user_friends");
        EngineLog.waitFor(() -> EngineLog.contains("nativeFbDidLogin(7)"));
        assertEquals("tok1", NativeFacebookHelper.nativeGetToken());
        assertEquals(1f, NativeFacebookHelper.nativeIsSessionValid(), 0f);

        NativeFacebookHelper.nativeAuthorize("user_friends");
        EngineLog.waitFor(() -> EngineLog.contains("nativeFbDidNotLogin(1,7)"));
        assertEquals(1, EngineLog.calls("nativeFbDidLogin(").size());
    }

    @Test
    public void graphRequestAnswersCarryTheIdTheEngineGotBack() {
        start();
        signIn("user_friends");
        GraphRequest.answer("me", "{\"id\":\"42\"}");

        // Each request returns its own id. me has a registered answer and me/friends has none, so
        // the first request completes and the second fails.
        int answered = (int) NativeFacebookHelper.nativeRequestWithGraphPath("me", 5);
        int failed = (int) NativeFacebookHelper.nativeRequestWithGraphPath("me/friends", 5);
        // The prefix matches both the OnComplete and the OnFail lines, so a count of 2 means both
        // requests have come back.
        EngineLog.waitFor(() -> EngineLog.calls("nativeFbRequest").size() == 2);

        assertTrue(answered != failed);
        assertTrue(EngineLog.contains("nativeFbRequestOnComplete(" + answered + ",5,{\"id\":\"42\"})"));
        assertTrue(EngineLog.contains("nativeFbRequestOnFail(" + failed + ",5,"));
    }

    @Test
    public void photoPostIsUploadedAndAnsweredAndTheNextOneIsNotDropped() {
        start();
        signIn("publish_actions");
        GraphRequest.answer("me/photos", "{\"id\":\"p1\"}");

        NativeFacebookHelper.nativePostPhoto(new byte[] {1, 2, 3}, 1, 1, 9);
        EngineLog.waitFor(() -> EngineLog.contains("nativeFbRequestOnComplete(0,9,{\"id\":\"p1\"})"));
        // The three bytes are sent as object_attachment on a POST to me/photos, and the sent entry
        // logs them as len:3.
        assertEquals("POST me/photos {object_attachment=len:3}", GraphRequest.SENT.get(0));

        NativeFacebookHelper.nativePostPhoto(new byte[] {4, 5}, 1, 1, 10);
        // The second post is still sent, so SENT grows to two entries, and its delegate 10
        // receives a fail call.
        EngineLog.waitFor(() -> EngineLog.contains("nativeFbRequestOnFail(0,10,"));
        assertEquals(2, GraphRequest.SENT.size());
    }

    @Test
    public void dialogCompletionCancelAndErrorReachTheEngine() {
        start();
        FBDialogDelegate dialog = new FBDialogDelegate();
        dialog.setDelegate(3);
        Bundle result = new Bundle();
        result.putString("post_id", "p1");
        dialog.onComplete(result, null);
        dialog.onComplete(null, new FacebookOperationCanceledException("cancelled"));
        dialog.onComplete(null, new FacebookException("failed"));
        // Checked without waiting, so the dialog delegate must write all three calls before
        // returning. The result bundle is logged as [key|value], a cancel exception maps to
        // OnCancel, and any other FacebookException maps to OnFail.
        assertEquals(List.of("nativeFbDidComplete([post_id|p1],3)", "nativeFbDialogOnCancel(3)",
                "nativeFbDialogOnFail(some error,3)"), EngineLog.lines());
    }
}
