package ru.pelraro.mrgservice.showcase.internal.utils;

import android.content.Context;

import java.io.File;

/** Stand-in for the MRGService showcase's image helper: names the folder of cached campaign images. */
public class AdsImageUtils {
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "mrgs_showcase");
    }
}
