package com.alnerix.sinomogo.pay.g;

import android.content.Context;

/**
 * Stand-in for the SDK's strings: the app's string resource "sinomogo_" + key, or null when the app has
 * none (this build ships no SDK version string, so the SDK's version gate stays closed).
 */
public final class ResourceStrings {

	/** Nothing to load: the strings are the app's resources. */
	public static void init() {
	}

	public static String get(String key, Context context) {
		int id = context.getResources().getIdentifier("sinomogo_" + key, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
