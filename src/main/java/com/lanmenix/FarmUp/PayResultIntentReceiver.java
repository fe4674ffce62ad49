/*
 * Forwards Sinomogo payment broadcasts to the native engine. The parent onReceive runs first, and
 * the inherited RESULT_FLAG, PAY_WAY and PRODUCT_ID are read only after it returns.
 */
package com.lanmenix.FarmUp;

import android.content.Context;
import android.content.Intent;

import com.lanmenix.RSEngine.NativeInterface;
import com.alnerix.sinomogo.pay.openapi.ParentPayReceiver;
import com.alnerix.sinomogo.pay.openapi.Platform;

public class PayResultIntentReceiver extends ParentPayReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if (RESULT_FLAG) {
			// On success, each listed platform reports the product as "consumed". Any other
			// platform reports nothing, and a PAY_WAY that names no Platform constant makes
			// valueOf throw.
			switch (Platform.valueOf(PAY_WAY)) {
			case alipayclient:
				NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "consumed", null, null, "0");
				break;
			case alipayweb:
				NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "consumed", null, null, "0");
				break;
			case chinamobile:
				NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "consumed", null, null, "0");
				break;
			case chinatelecom:
				NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "consumed", null, null, "0");
				break;
			case unionpay:
				NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "consumed", null, null, "0");
				break;
			default:
				break;
			}
		} else {
			// On failure, "failed" is reported with PAY_WAY whatever the platform.
			NativeInterface.nativeInAppPurchaseResult(PRODUCT_ID, "failed", null, PAY_WAY, "0");
		}

	}
}
