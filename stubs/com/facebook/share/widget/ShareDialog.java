package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareDialog. Each content shown is recorded in SHOWN. The dialog
 * ends as a test told it with setNextPostId / setNextError, and by default is cancelled; its result
 * reaches the host activity's onActivityResult on the main thread.
 */
public class ShareDialog {
    static final int REQUEST_CODE = 64207;

    public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());

    private static Intent nextResult;

    /** Test hook: the next share dialog posts, with this post id. */
    public static synchronized void setNextPostId(String postId) {
        nextResult = new Intent().putExtra("postId", postId);
    }

    /** Test hook: the next share dialog fails with this message. */
    public static synchronized void setNextError(String message) {
        nextResult = new Intent().putExtra("error", message);
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultHandler<Sharer.Result>() {
            @Override
            public Sharer.Result onSuccess(Intent data) {
                return new Sharer.Result(data.getStringExtra("postId"));
            }
        });
    }

    /**
     * The SDK opens a dialog for the user. Here the queued result, or a cancel when none was set,
     * is delivered at once and used up.
     */
    public void show(ShareLinkContent content) {
        SHOWN.add(content.toString());
        Intent result;
        synchronized (ShareDialog.class) {
            result = nextResult;
            nextResult = null;
        }
        CallbackManager.finishDialog(activity, REQUEST_CODE, result);
    }
}
