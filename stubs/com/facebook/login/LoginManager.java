/*
 * Unlike the Facebook SDK, which throws when a publish permission is passed to
 * logInWithReadPermissions or a read permission to logInWithPublishPermissions, this stub accepts
 * any permission names for either kind and opens no login screen.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager, the sign-in service. A login dialog ends as a test
 * told it with setNextLogin / setNextLoginError, and by default is cancelled. Its result reaches the
 * host activity's onActivityResult on the main thread; the registered callback then runs, and a
 * success signs in with the permissions asked for (kept with those already granted). Each login
 * asked for is recorded in ASKED as "read:perm,perm" or "publish:perm,perm".
 */
public class LoginManager {
    static final int REQUEST_CODE = 64206;

    public static final List<String> ASKED = Collections.synchronizedList(new ArrayList<String>());

    private static LoginManager instance;
    private static String nextToken;
    private static String nextError;

    /** Test hook: the next login succeeds with this token. */
    public static synchronized void setNextLogin(String token) {
        nextToken = token;
        nextError = null;
    }

    /** Test hook: the next login fails with this message. */
    public static synchronized void setNextLoginError(String message) {
        nextToken = null;
        nextError = message;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultHandler<LoginResult>() {
            @Override
            public LoginResult onSuccess(Intent data) {
                Set<String> granted = new HashSet<String>(data.getStringArrayListExtra("permissions"));
                AccessToken token = new AccessToken(data.getStringExtra("token"), granted, null);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, "read", permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, "publish", permissions);
    }

    /**
     * Only the access token is cleared here, while the SDK's logOut also clears the current
     * profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, String kind, Collection<String> permissions) {
        ASKED.add(kind + ":" + String.join(",", permissions));
        Intent result = null;
        synchronized (LoginManager.class) {
            if (nextError != null) {
                result = new Intent().putExtra("error", nextError);
            } else if (nextToken != null) {
                ArrayList<String> granted = new ArrayList<String>(permissions);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null) {
                    granted.addAll(current.getPermissions());
                }
                result = new Intent().putExtra("token", nextToken).putStringArrayListExtra("permissions", granted);
            }
            nextToken = null;
            nextError = null;
        }
        CallbackManager.finishDialog(activity, REQUEST_CODE, result);
    }
}
