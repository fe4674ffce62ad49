package ru.pelraro.mrgservice;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the MRGService SDK's main class: only the application context the showcase asks for.
 * The SDK is never initialised in this program, so the context is the running application itself.
 */
public class MRGService {
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
