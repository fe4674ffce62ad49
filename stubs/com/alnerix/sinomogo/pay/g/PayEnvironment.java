package com.alnerix.sinomogo.pay.g;

import android.content.Context;

/** Stand-in for the SDK's pay environment: keeps the app context it is started with. */
public final class PayEnvironment {

	private static final PayEnvironment INSTANCE = new PayEnvironment();

	private Context context;

	public static PayEnvironment getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}
}
