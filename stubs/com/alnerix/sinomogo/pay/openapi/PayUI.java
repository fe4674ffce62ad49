package com.alnerix.sinomogo.pay.openapi;

import android.app.Activity;
import android.os.Bundle;

import com.alnerix.sinomogo.pay.e.PaySettings;
import com.alnerix.sinomogo.pay.f.ChannelLoginManager;

/**
 * Stand-in for the SDK's pay screen: answers the product unpaid by its first offered pay way and closes.
 * Only a test's own call (paid = true) makes the next screen answer paid.
 */
public class PayUI extends Activity {

	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payWay = PaySettings.getInstance().getPayWay();
		ChannelLoginManager.getInstance().notifyPayResult(getIntent().getStringExtra("productId"), paid,
				payWay == null ? null : payWay.split(";")[0]);
		paid = false;
		finish();
	}
}
