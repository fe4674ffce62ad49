package ru.pelraro.mrgservice.showcase.internal.utils;

import android.view.View;
import android.view.Window;

/** Stand-in for the MRGService showcase's UI helper: puts a window into immersive full-screen mode. */
public class UiUtils {
    public static void applyFullScreenMode(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
