package com.alnerix.sinomogo.pay.f;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alnerix.sinomogo.pay.e.PaySettings;
import com.alnerix.sinomogo.pay.g.PayEnvironment;

/**
 * Stand-in for the SDK's channel (360) sign-in and pay result sender. The channel server reports no
 * network: checkLogin answers 0 (no channel sign-in asked), login answers failure (signed out); both on the
 * main thread. notifyPayResult broadcasts the pay result with the SDK's verification code.
 */
public final class ChannelLoginManager {

	/** The pay result action, after the app's package name. */
	public static final String PAY_RESULT_ACTION = ".android.intent.action.EDIT.SinoMoGoPay";

	private static final ChannelLoginManager INSTANCE = new ChannelLoginManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	public Context context;

	public static ChannelLoginManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void release() {
		context = null;
	}

	public void checkLogin(final ChannelResultCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.result(0);
			}
		});
	}

	public void login(final LoginCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.failure();
			}
		});
	}

	public void notifyPayResult(String productId, boolean paid, String payWay) {
		Context context = PayEnvironment.getInstance().getContext();
		Intent intent = new Intent(context.getPackageName() + PAY_RESULT_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("PRODUCT_ID", productId);
		intent.putExtra("PAY_WAY", payWay);
		intent.putExtra("RESULT_FLAG", paid);
		intent.putExtra("VERIFICATION", PaySettings.getInstance().getVerificationCode());
		context.sendBroadcast(intent);
	}
}
