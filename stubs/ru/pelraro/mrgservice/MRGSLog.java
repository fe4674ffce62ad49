package ru.pelraro.mrgservice;

import android.util.Log;

/** Stand-in for the MRGService SDK's logger: writes to the Android log under the tag "MRGS". */
public class MRGSLog {
    private static final String TAG = "MRGS";

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    /** Logs the name of the method that called it. */
    public static void function() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            Log.v(TAG, stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }
}
