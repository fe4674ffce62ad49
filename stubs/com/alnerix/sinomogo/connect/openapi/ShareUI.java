package com.alnerix.sinomogo.connect.openapi;

import android.app.Activity;

/** Stand-in for the SDK's share picker screen: only its open-screen reference (none is open here). */
public final class ShareUI {

	public static Activity activity;
}
