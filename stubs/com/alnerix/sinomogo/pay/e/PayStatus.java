package com.alnerix.sinomogo.pay.e;

import android.content.Context;

/**
 * Stand-in for the SDK's pay account state (0 open, 1 and 2 blocked). init asks the pay server, which
 * reports no network, so the state stays as it is.
 */
public final class PayStatus {

	public static int state;

	public Context context;

	public void init(Context context) {
		this.context = context;
	}
}
