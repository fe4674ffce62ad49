package com.alnerix.sinomogo.connect.common;

import android.content.Context;

import com.alnerix.sinomogo.pay.g.ResourceStrings;

/** Stand-in for the SDK's sign-in error texts: the app's string resource "sinomogo_" + key. */
public final class ErrorMessages {

	/** Nothing to load: the texts are the app's resources. */
	public static void initialize() {
	}

	public static String getMessage(String key, Context context) {
		return ResourceStrings.get(key, context);
	}
}
