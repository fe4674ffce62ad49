/*
 * Adapts Sinomogo PayService to the engine's IInAppPurchase interface. init and makePurchase post
 * their PayService calls to the UI thread. mProductId remembers the last product requested so
 * destroy can report it as cancelled. Listing, restoring and resume are no-ops, activity results
 * are never claimed, and consumePurchase only forwards a consumed transaction to
 * NativeInterfaceHelper.
 */
package com.lanmenix.FarmUp;

import android.app.Activity;
import android.content.Intent;

import com.lanmenix.RSEngine.IInAppPurchase;
import com.lanmenix.RSEngine.InAppPurchaseTransaction;
import com.lanmenix.RSEngine.NativeInterface;
import com.lanmenix.RSEngine.NativeInterfaceHelper;
import com.alnerix.sinomogo.pay.openapi.PayService;

public class SinomogoInAppPurchases implements IInAppPurchase {
	private static final String TAG = "Sinomogo.InAppPurchase";
	private final Activity mActivity;
	private String mProductId;

	SinomogoInAppPurchases(final Activity anActivity) {
		mActivity = anActivity;
		// The ID is empty until the first makePurchase, so an earlier destroy reports an empty
		// product ID.
		mProductId = "";
	}

	public void init() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					PayService.getInstance().init(mActivity);
				} catch (Exception e) {
					// Exceptions are printed and swallowed, so a failed init sends nothing to the
					// engine.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void destroy() {
		PayService.getInstance().destroy();
		// destroy reports the last product as cancelled whether or not a purchase is still
		// pending.
		NativeInterface.nativeInAppPurchaseResult(mProductId, "cancelled", null, null, "0");
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestAvailableProducts(String skus) {
	}

	@Override
	public void makePurchase(final String productId, int count) {
		// The ID is stored before posting, so destroy sees it even if the UI-thread call has not
		// yet run.
		mProductId = productId;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The count argument is not passed on; the quantity is always 1.
					PayService.getInstance().purchase(mActivity, productId,1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void restorePurchases() {
	}

	@Override
	public void simulatorMode() {
	}

	@Override
	public void consumePurchase(String productId) {
		NativeInterfaceHelper.onPurchaseConsumed(new InAppPurchaseTransaction(productId, null, null, null, 0));
	}
}
