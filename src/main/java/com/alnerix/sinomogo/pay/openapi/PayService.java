/*
 * A singleton that drives the purchase flow. init() must run first: it prepares resources and,
 * only when the version string matches, registers config parsers and connects the service, whose
 * connected callback sets up PayStatus and channel login. purchase() checks the network, version
 * and app id, waits on a background thread for authorization if needed, then validates the product
 * and pay state. It then builds the semicolon-separated list of payment ways, runs the 360 channel
 * login check and starts PayUI. The flow's state lives in shared fields: the last purchase
 * context, the loading dialog and the current product.
 */
package com.alnerix.sinomogo.pay.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.alnerix.sinomogo.oauth.ConfigReader;
import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.oauth.IConnect;
import com.alnerix.sinomogo.oauth.KeyType;
import com.alnerix.sinomogo.oauth.ServiceConnection;
import com.alnerix.sinomogo.pay.e.PayErrorReporter;
import com.alnerix.sinomogo.pay.e.PaySettings;
import com.alnerix.sinomogo.pay.e.PayStatus;
import com.alnerix.sinomogo.pay.e.ProductConfigParser;
import com.alnerix.sinomogo.pay.e.ProductInfo;
import com.alnerix.sinomogo.pay.e.ProductRegistry;
import com.alnerix.sinomogo.pay.e.ChannelConfigParser;
import com.alnerix.sinomogo.pay.f.ChannelResultCallback;
import com.alnerix.sinomogo.pay.f.LoginCallback;
import com.alnerix.sinomogo.pay.f.ChannelLoginManager;
import com.alnerix.sinomogo.pay.g.PayEnvironment;
import com.alnerix.sinomogo.pay.g.LoadingDialog;
import com.alnerix.sinomogo.pay.g.ResourceStrings;
import com.alnerix.sinomogo.utils.CustomerLog;
import com.alnerix.sinomogo.utils.Utils;

public final class PayService {

	private ProductInfo productInfo;

	private StringBuilder payWays;

	/**
	 * Set only by init() when the version string matches; while it is false, every purchase
	 * reports error 10009.
	 */
	private boolean v_bool_matchingVer;
	
	/**
	 * Holds the outcome of the latest isCallable() call, which resets it to false before checking.
	 */
	private boolean v_bool_isCallable;
	
	private LoadingDialog loadingDialog;

	/**
	 * Holds the context of the latest purchase() call, and is used for error reports and by the
	 * waiting thread. failureAnalysis() and keyError() cast it to Activity, so an unauthorized
	 * purchase needs an Activity context.
	 */
	Context v_context_m;

	/**
	 * A holder class, so the JVM creates the singleton when getInstance() first loads this class.
	 */
	private static class Instance {

		static PayService instance = new PayService();

		private Instance() {

		}
	}

	PayService() {
	}

	public static PayService getInstance() {
		return Instance.instance;
	}
	
	public final void init(final Context context) {
		
		PayEnvironment.getInstance().init(context);
		
		ResourceStrings.init();
		
		// All setup below is skipped unless the resource string equals "V1.3.1"; then nothing
		// connects and purchase() fails with 10009.
		if ("V1.3.1".equals(ResourceStrings.get("v_str_sinomogoVer", context))) {

			v_bool_matchingVer = true;

			ServiceConnection.getConnection().setContext(context);

			// Both parsers are registered before ready(context) reads the configuration.
			ConfigReader.getInstance().setParseDo(new ProductConfigParser());
			
			ConfigReader.getInstance().setParseDo(new ChannelConfigParser());
			
			ConfigReader.getInstance().ready(context);

			ServiceConnection.getConnection().setMode(Global.getInstance().getAppConfig().isDebug());

			// The callback is keyed by this class's name. PayStatus and channel login are
			// initialized only after a successful connection, and error() does nothing.
			ServiceConnection.getConnection().setConnect(PayService.class.getName(), new IConnect() {
				
				@Override
				public void connected() {
					
					new PayStatus().init(context);
					
					ChannelLoginManager.getInstance().init(context);
					
				}

				@Override
				public void error() {
					
				}

			});

			ServiceConnection.getConnection().connect();
			
			Resources res = context.getResources();
			// 忽略字体大小设置

			Configuration config = res.getConfiguration();

			config.fontScale = 1;// 设置默认

			res.updateConfiguration(config, res.getDisplayMetrics());

		}
	}
	
	public final void destroy() {

		loadingDialog = null;
		
		ChannelLoginManager.getInstance().release();
		
		PayEnvironment.getInstance();
		
		ServiceConnection.getConnection().destory();
	}

	private void isCallable() {
		
		// The checks run in order: network, then version, then app id. The first one that fails
		// reports its error, and the flag becomes true only when all three pass.
		v_bool_isCallable = false;
		
		if (!Global.getInstance().isNetState()) {
			
			ResourceStrings.init();
			
			Utils.showMessage(v_context_m, ResourceStrings.get("no_internet", v_context_m));

		} else {
			
			if (!v_bool_matchingVer) {

				PayErrorReporter.report(v_context_m, 10009);

			} else {
				
				if (Global.getInstance().getAppConfig().getAppId() == null) {

					PayErrorReporter.report(v_context_m, 10001);

				} else {
					
					v_bool_isCallable = true;
					
				}
			}
		}
	}

	public final void purchase(final Context context, final String productId, final int quantity) {
		
		v_context_m = context;
		
		isCallable();
		
		if(v_bool_isCallable){

			// When not yet authorized, failureAnalysis() waits for authorization and then calls
			// purchaseUI() itself. A key type of error reports 10008 instead of continuing.
			if (!Global.getInstance().isOAuth()) {

				failureAnalysis(productId, quantity);

			} else {

				if (Global.getKeyType().equals(KeyType.error)) {
					PayErrorReporter.report(context, 10008);
				}else {
					
					purchaseUI(context, productId, quantity);
				}
			}
		}
		
	}

	final void purchaseUI(final Context context, final String productId, final int quantity) {
		
		// A fresh builder on each call keeps payment ways from an earlier product out of this one.
		payWays = new StringBuilder();

		productInfo = ProductRegistry.products.get(productId);

		if (productInfo == null) {

			PayErrorReporter.report(context, 10005);

		} else {
			// Only state 0 proceeds: state 1 reports 11003, state 2 reports 13001, and any other
			// nonzero state returns silently.
			if (PayStatus.state != 0) {
				if (1 == PayStatus.state) {
					PayErrorReporter.report(v_context_m, 11003);
				}
				if (2 == PayStatus.state) {
					PayErrorReporter.report(v_context_m, 13001);
				}
			}else {

				if (productInfo.isAlipayClient()) {

					payWays.append(";" + Platform.alipayclient);

				}

				if (productInfo.isChinaMobile()) {

					payWays.append(";" + Platform.chinamobile);

				}

				if (productInfo.isAlipayWeb()) {

					payWays.append(";" + Platform.alipayweb);

				}
				if (productInfo.isChinaTelecom()) {

					payWays.append(";" + Platform.chinatelecom);

				}

				if (productInfo.isUnionPay()) {
					
					payWays.append(";" + Platform.unionpay);
					
				}

				// Each way carries a leading ";", and the substring drops the first one. For
				// example, ";alipayclient;unionpay" becomes "alipayclient;unionpay". With no ways,
				// min(1, 0) = 0 keeps the empty string.
				PaySettings.getInstance().setPayWay(payWays.toString().substring(Math.min(1, payWays.length())));

				try {
					
					checkPrompLogin(context, productId, quantity);

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					PayErrorReporter.report(context, 10002);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void checkPrompLogin(final Context context, final String productId, final int quantity) {

		CustomerLog.debug("-->channel:" + Global.getInstance().getAppConfig().getAppChannel() + ",flag:" + Global.getInstance().getChannelFlag());

		// Only the "360" channel needs a login check. Flag 0 asks ChannelLoginManager, and a
		// result of 1 leads to login while any other result goes straight to payment. Flag 1 logs
		// in, flag 2 pays, and any other flag does nothing.
		if (Global.getInstance().getAppConfig().getAppChannel() != null) {
			
			if (Global.getInstance().getAppConfig().getAppChannel().equals("360")) {

				if (Global.getInstance().getChannelFlag() == 0) {

					ChannelResultCallback resultCallback = new ChannelResultCallback() {

						@Override
						public void result(int resultCode) {
							
							CustomerLog.debug("-->flag:" + Global.getInstance().getChannelFlag() + ",statu:" + resultCode);
							
							if (resultCode == 1) {// 360 processing

								loginQihoo(context, productId, quantity);

							} else {

								startPayUI(context, productId, quantity);

							}
						}
					};
					ChannelLoginManager.getInstance().checkLogin(resultCallback);

				} else if (Global.getInstance().getChannelFlag() == 1) {

					loginQihoo(context, productId, quantity);

				} else if (Global.getInstance().getChannelFlag() == 2) {

					startPayUI(context, productId, quantity);

				}
			} else {
				startPayUI(context, productId, quantity);
			}
		} else {
			startPayUI(context, productId, quantity);
		}
	}

	final void loginQihoo(final Context context, final String productId, final int quantity) {

		CustomerLog.debug("-->loginQihoo");

		LoginCallback loginCallback = new LoginCallback() {

			@Override
			public void success(String result) {

				CustomerLog.debug("-->loginQihoo success");

				startPayUI(context, productId, quantity);

			}
			
			@Override
			public void failure() {
				CustomerLog.debug("-->360 login failed.");
				// A failed login is reported as a failed payment for this product, and PayUI is
				// never started.
				ChannelLoginManager.getInstance().notifyPayResult(productId, false, null);
			}
		};

		ChannelLoginManager.getInstance().login(loginCallback);

	}

	final void startPayUI(final Context context, final String productId, final int quantity) {

		Intent intent = new Intent(context, PayUI.class);

		intent.putExtra("productId", productId);

		intent.putExtra("count", quantity);

		context.startActivity(intent);

	}

	// =========================================授权异常分析====================================================
	private void failureAnalysis(final String productId, final int quantity) {

		// The dialog is created once and reused while non-null; the dismiss step below clears it,
		// so the next wait builds a new one.
		if (loadingDialog == null) {

			loadingDialog = LoadingDialog.create(v_context_m);

			ResourceStrings.init();

			loadingDialog.setMessage(ResourceStrings.get("is_waiting", v_context_m));

		}

		((Activity) v_context_m).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				CustomerLog.debug("--loadingDialog.show");

				loadingDialog.show();

			}
		});

		// The thread polls isAuthoEnd() without sleeping. Once authorization has ended, it
		// dismisses the dialog on the UI thread and then carries on here, so keyError() or
		// purchaseUI(), and with it startActivity, run on this background thread.
		Thread thread = new Thread(new Runnable() {

			public void run() {

				// busy-wait until authorization has finished
				while (true) {

					if (ServiceConnection.getConnection().isAuthoEnd() && loadingDialog != null) {

						((Activity) v_context_m).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								CustomerLog.debug("--loadingDialog.dismiss");

								if (loadingDialog != null)
									loadingDialog.dismiss();

								loadingDialog = null;

							}
						});

						break;
					}

					// This exits the loop when authorization has ended but the dialog is already
					// null, so no dismiss is posted.
					if (ServiceConnection.getConnection().isAuthoEnd()) {
						break;
					}
				}

				if (Global.getKeyType().equals(KeyType.error)) {
					
					keyError();

				} else {
					
					purchaseUI(v_context_m, productId, quantity);

				}
			}
		});

		thread.start();
	}

	final void keyError() {
		
		// Status "-1" maps to 10007 and "-2" to 10008; any other status shows the no_internet
		// toast on the UI thread.
		String state = Global.getInstance().getStatus();

		if ("-1".equals(state)) {
			PayErrorReporter.report(v_context_m, 10007);

		} else if ("-2".equals(state)) {
			PayErrorReporter.report(v_context_m, 10008);
		} else {
			((Activity) v_context_m).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					ResourceStrings.init();
					
					Toast.makeText(v_context_m, ResourceStrings.get("no_internet", v_context_m), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public final boolean verified(String id) {
		// Calls equals() on the stored code, so a null id yields false as long as a code is
		// stored.
		return PaySettings.getInstance().getVerificationCode().equals(id);
	}

}
