package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. Each request shown is recorded in SHOWN. The
 * dialog ends as a test told it with setNextResult / setNextError, and by default is cancelled; its
 * result reaches the host activity's onActivityResult on the main thread.
 */
public class GameRequestDialog {
    static final int REQUEST_CODE = 64213;

    public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());

    private static Intent nextResult;

    /** Test hook: the next game request is sent, under this id, to these recipients. */
    public static synchronized void setNextResult(String requestId, String... recipients) {
        nextResult = new Intent().putExtra("requestId", requestId)
                .putStringArrayListExtra("recipients", new ArrayList<String>(Arrays.asList(recipients)));
    }

    /** Test hook: the next game request fails with this message. */
    public static synchronized void setNextError(String message) {
        nextResult = new Intent().putExtra("error", message);
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultHandler<Result>() {
            @Override
            public Result onSuccess(Intent data) {
                return new Result(data.getStringExtra("requestId"), data.getStringArrayListExtra("recipients"));
            }
        });
    }

    /**
     * The SDK opens a dialog for the user. Here the queued result, or a cancel when none was set,
     * is delivered at once and used up, so the next show cancels unless a test sets another.
     */
    public void show(GameRequestContent content) {
        SHOWN.add(content.toString());
        Intent result;
        synchronized (GameRequestDialog.class) {
            result = nextResult;
            nextResult = null;
        }
        CallbackManager.finishDialog(activity, REQUEST_CODE, result);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
