package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: holds one result handler per request code and
 * passes each activity result to the handler registered for its code. A dialog of this stand-in
 * ends the way the real one does: its result reaches the host activity's onActivityResult on the
 * main thread (see finishDialog), which must hand it to the manager.
 */
public class CallbackManager {
    /** Stand-in plumbing: what a dialog or the login makes of a successful activity result. */
    public interface ResultHandler<R> {
        R onSuccess(Intent data);
    }

    private interface Dispatch {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, Dispatch> handlers = new HashMap<Integer, Dispatch>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Stand-in plumbing: a result that is not OK, or has no data, is a cancel; one with an "error"
     * extra fails with it; any other succeeds with what success makes of it. A later registration
     * for the same code replaces the earlier one.
     */
    public <R> void register(int requestCode, final FacebookCallback<R> callback, final ResultHandler<R> success) {
        handlers.put(requestCode, new Dispatch() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(success.onSuccess(data));
                }
            }
        });
    }

    /** True when a handler took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Dispatch handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /**
     * Stand-in plumbing: ends a dialog started from host. A null result means the user cancelled.
     */
    public static void finishDialog(final Activity host, final int requestCode, final Intent result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(host, requestCode, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
