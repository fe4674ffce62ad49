package com.alnerix.sinomogo.utils;

import android.content.Context;

/** Stand-in for the SDK's size helper: dp and sp to pixels, rounded. */
public final class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
