package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD sound library's Java side (the native part is the engine stand-in).
 * It only keeps the context that init gave it until close.
 */
public class FMOD {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void close() {
        sContext = null;
    }
}
