package com.alnerix.sinomogo.connect.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.alnerix.sinomogo.connect.core.ConnectManager;
import com.alnerix.sinomogo.connect.core.DefaultConfigParser;
import com.alnerix.sinomogo.connect.core.ErrorMessages;
import com.alnerix.sinomogo.connect.core.ErrorReporter;
import com.alnerix.sinomogo.connect.api.AuthCallback;
import com.alnerix.sinomogo.connect.api.IShareApi;
import com.alnerix.sinomogo.connect.api.ShareApiFactory;
import com.alnerix.sinomogo.connect.api.ShareFailureListener;
import com.alnerix.sinomogo.connect.api.ShareListener;
import com.alnerix.sinomogo.connect.api.WeChatShareApi;
import com.alnerix.sinomogo.connect.view.LoadingDialog;
import com.alnerix.sinomogo.connect.view.ShareEditor;
import com.alnerix.sinomogo.oauth.ConfigReader;
import com.alnerix.sinomogo.oauth.CountlyEvent;
import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.oauth.IConnect;
import com.alnerix.sinomogo.oauth.KeyType;
import com.alnerix.sinomogo.oauth.ServiceConnection;
import com.alnerix.sinomogo.utils.CustomerLog;
import com.alnerix.sinomogo.utils.Util;
import com.alnerix.sinomogo.utils.Utils;

/**
 * Share Service
 * manage sharing consistently
 * 
 */
public class ShareService {

	/**
	 * content string to be shared
	 */
	String v_str_content;

	/**
	 * image path to be shared
	 */
	String v_str_imagePath;

	/**
	 * social network type to be shared
	 */
	private SNSType v_enum_shareType;

	/**
	 * loading dialog
	 */
	LoadingDialog v_lWindow_proDialg;

	/**
	 * api to share on SNS
	 */
	IShareApi v_IShare_api = null;

	/**
	 * whether Nums and Versions are available
	 */
	private boolean v_bool_matchingVer;

	/**
	 * url to be shared
	 */
	String v_str_url;

	private WeChatShareApi v_WXShare_api;

	private boolean v_bool_isCallable;

	ShareService() {
	}

	/**
	 * Shows a loading dialog while authorization is still running, then continues on a background
	 * thread. The context must be an Activity because it is cast for runOnUiThread.
	 */
	private void failureAnalysis(final Context context) {
		if (v_lWindow_proDialg == null) {
			v_lWindow_proDialg = LoadingDialog
					.createDialog(context);
			v_lWindow_proDialg.setLoadingText(
					ErrorMessages.getInstance()
							.getString("is_wating", context));
		}

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
					v_lWindow_proDialg.show();
			}

		});

		// wait until authorization ends, then continue sharing
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls until ServiceConnection reports that authorization has ended. The first
				// branch dismisses the dialog only while it still exists; the second exits the
				// loop without it.
				while (true) {
					if (ServiceConnection.getConnection()
							.isAuthoEnd()
							&& v_lWindow_proDialg != null) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (v_lWindow_proDialg != null)
									v_lWindow_proDialg.dismiss();
								// Clearing the field makes the next call create a fresh dialog.
								v_lWindow_proDialg = null;
							}

						});
						break;

					}
					if (ServiceConnection.getConnection()
							.isAuthoEnd())
						break;
				}

				// Runs on the background thread, not the UI thread. keyError posts its toast back
				// through runOnUiThread.
				if (Global.getKeyType()
						.equals(KeyType.error))
					keyError(context);
				else
					shareUI(context);
			}
		}).start();
	}

	/**
	 * get ShareService instance
	 * 
	 * @return
	 */
	public static ShareService getInstance() {
		return Instance.instance;
	}

	final void goToEdit(Context context, String v_str_shareType,
			String v_str_content, String v_str_filePath,
			String v_str_thumbnailPath) {

		ShareEditor sLayout = new ShareEditor(context,
				v_str_shareType, v_str_filePath, false, v_str_thumbnailPath);

		sLayout.setShareApi(v_IShare_api);

		if (v_str_content != null) {
			sLayout.setContent(v_str_content);
		}

		sLayout.open();
	}

	/**
	 * check whether nums and versions are consistent
	 * 
	 * @param context
	 */
	private void isCallable(Context context) {
		// Reset first so that any early return leaves the flag false and shareAction does nothing.
		v_bool_isCallable = false;

		if (!Global.getInstance().isNetState()) {
			Utils.showMessage(
					context,
					ErrorMessages.getInstance()
							.getString("no_internet", context));
			return;
		}

		if (!v_bool_matchingVer) {
			ErrorReporter.showErrorCode(context, 20009);
			return;
		}

		if (Global.getInstance().getAppConfig()
				.getAppId() == null) {
			ErrorReporter.showErrorCode(context, 20001);
			return;
		}

		v_bool_isCallable = true;
	}

	/**
	 * analyze error message with KeyAndTypeError
	 * 
	 */
	final void keyError(final Context context) {

		// Status "-1" and "-2" map to different error codes; any other status only shows the
		// no-internet toast.
		if ("-1".equals(Global.getInstance()
				.getStatus())) {
			ErrorReporter.showErrorCode(context, 20007);

		} else if ("-2".equals(Global.getInstance()
				.getStatus())) {
			ErrorReporter.showErrorCode(context, 20008);
		} else
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							context,
							ErrorMessages.getInstance()
									.getString("no_internet", context),
							Toast.LENGTH_LONG).show();

				}

			});
	}

	/**
	 * share on sns network
	 * 
	 * @param type
	 *            Social Network Type
	 * 
	 */
	private void share(final Context context, final String type) {

		// The listener is set before the editor can open, so both success and failure end in a
		// broadcast. Requires v_IShare_api, which is assigned only in the connected() callback
		// registered by init.
		v_IShare_api.setShareType(type);

		v_IShare_api.setContext(context);

		v_IShare_api.setShareListener(new ShareListener() {

			@Override
			public void complete(Object arg0) {
			}

			@Override
			public void failure(Object arg0) {

				shareMessage(context, type, false);

				Utils.sendLog(context,
						String.valueOf(arg0), ShareService.getInstance());
			}

			@Override
			public void success(Object arg0) {
				ShareUI.sharingSucc(type);

				shareMessage(context, type, true);
			}
		});

		// If not yet authorized, the editor opens only after authSuccess; authFail does nothing.
		if (v_IShare_api.isAuthorized()) {
			goToEdit(context, type, v_str_content, v_str_imagePath, v_str_url);
		} else {
			v_IShare_api
					.authorize(new AuthCallback() {
						@Override
						public void authFail(Object arg0) {
						}

						@Override
						public void authSuccess(Object arg0) {
							CustomerLog.debug("-->authSucc:"
									+ arg0.toString());
							goToEdit(context, type, v_str_content,
									v_str_imagePath, v_str_url);
						}
					});
		}
	}

	/**
	 * Same action and extras as WeChatBackActivity sends, so one receiver sees every network in
	 * one format.
	 */
	final void shareMessage(Context context, String type, boolean bool) {

		Intent intent = new Intent();

		intent.putExtra("SHARE_TYPE", type);

		intent.putExtra("SHARE_FLAG", bool);

		intent.setAction(context.getPackageName()
				+ ".android.intent.action.EDIT.SinoMoGoConnect");

		context.sendBroadcast(intent);
	}

	/**
	 * share to the selected social network
	 * 
	 */
	final void shareUI(Context context) {

		// Allowed types are matched with contains on this string. A requested type that is not
		// listed is silently ignored.
		String v_str_shareType = ConnectManager.getInstance()
				.getConfig().getShareTypes();

		if (v_str_shareType == null) {
			ErrorReporter.showErrorCode(context, 20005);// 20005
		} else {
			switch (v_enum_shareType) {
			case ALL:
				showSharePopup(context);
				break;
			case FRIEND:
				if (v_str_shareType.contains("friend")) {
					shareWechat(context, false);
				}
				break;
			case GROUP:
				if (v_str_shareType.contains("group")) {
					shareWechat(context, true);
				}
				break;
			case RENREN:
				if (v_str_shareType.contains("renren")) {
					share(context, "renren");
					CountlyEvent.getInstance().pvSharing("RenRen");
				}
				break;
			case SINA:
				if (v_str_shareType.contains("sina")) {
					share(context, "sina");
					CountlyEvent.getInstance().pvSharing("Sina");
				}
				break;
			case TENCENT:
				if (v_str_shareType.contains("tencent")) {
					share(context, "tencent");
					CountlyEvent.getInstance().pvSharing("Tencent");
				}
				break;
			}

		}
	}

	private void shareWechat(Context context, boolean bool) {
		// The "wxtest" app id stops the share with a message. The configured id must not be null
		// here.
		if (ConnectManager.getInstance().getConfig().getWeChatAppId()
				.equals("wxtest")) {
			Utils.showMessage(context, ErrorMessages.getInstance()
					.getString("connect_test", context));
			return;
		}

		// Sharing to WeChat needs its client package installed.
		if (!Util.checkApkExists(context,
				"com.tencent.mm")) {
			ErrorReporter.showErrorMessage(context, ErrorMessages.getInstance()
					.getString("wechat_noinstall", context));
			return;
		}

		// init runs before getInstance on every WeChat share.
		WeChatShareApi.init();

		v_WXShare_api = WeChatShareApi.getInstance();

		v_WXShare_api.setContext(context);

		v_WXShare_api.setFailureListener(new ShareFailureListener() {
			@Override
			public void failure() {

			}
		});

		v_WXShare_api
				.setGroup(bool);

		v_WXShare_api.share(v_str_url,
				v_str_content, "", v_str_imagePath);
	}

	private void showSharePopup(Context context) {
		Intent intent = new Intent(context,
				ShareUI.class);// 启动的目标Activity
		intent.putExtra("url", v_str_url);
		intent.putExtra("imagePath", v_str_imagePath);
		intent.putExtra("content", v_str_content);
		// ActivityNotFoundException is caught before the general clause so it gets its own error
		// code.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ErrorReporter.showErrorCode(context, 20002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * release resources
	 * 
	 */
	public void destroy() {
		v_lWindow_proDialg = null;
		ErrorReporter.getInstance();
		ServiceConnection.getConnection()
				.destory();

	}

	/**
	 * The entry of Share Action, initilize some information
	 * 
	 * @param context
	 */
	public void init(final Context context) {
		// Everything below runs only when the version string check passes; otherwise
		// v_bool_matchingVer stays false and isCallable refuses to share.
		ErrorReporter.getInstance().init(context);

		if ("V1.3.1".equals(ErrorMessages.getInstance().getString(
				"v_str_sinomogoVer", context))) {
			v_bool_matchingVer = true;
			ServiceConnection.getConnection().setContext(
					context);
			ConfigReader.getInstance().setParseDo(
					new DefaultConfigParser());
			// The config must be read before setMode reads getAppConfig().
			ConfigReader.getInstance().ready(context);
			ServiceConnection.getConnection().setMode(
					Global.getInstance().getAppConfig()
							.isDebug());

			// The share api is created only once connected() fires; until then v_IShare_api stays
			// null.
			ServiceConnection.getConnection().setConnect(
					ShareService.this.getClass()
							.getName(), new IConnect() {

						@Override
						public void connected() {
							v_IShare_api = ShareApiFactory.createShareApi();
						}

						@Override
						public void error() {
						}
					});

			ServiceConnection.getConnection().connect();

			Resources res = context.getResources();

			Configuration conf = res.getConfiguration();
			// Forces font scale to 1 so layouts ignore the system font size setting.
			conf.fontScale = 1;

			res.updateConfiguration(conf,
					res.getDisplayMetrics());

		}

	}

	/**
	 * Share Action make sure nums and version
	 * 
	 * @param context
	 * @param message
	 *            text to be shared
	 * @param imagePath
	 *            image to be shared
	 * @param snsType
	 *            social network
	 * @param url
	 *            share url
	 */
	public void shareAction(Context context, String message, String imagePath,
			SNSType snsType, String url) {

		// Stored before any check because failureAnalysis and shareUI read these fields later,
		// possibly from another thread.
		v_str_content = message;
		v_str_imagePath = imagePath;
		v_enum_shareType = snsType;
		v_str_url = url;
		isCallable(context);

		if (v_bool_isCallable) {
			if (!Global.getInstance().isOAuth()) {
				failureAnalysis(context);
			} else {
				// A key error shows code 20008 but sharing still goes on to shareUI.
				if (Global.getKeyType()
						.equals(KeyType.error)) {
					ErrorReporter.showErrorCode(context, 20008);// status = -2
				}
				shareUI(context);
			}
		}
	}

	/**
	 * Holder for the ShareService instance
	 * 
	 */
	private static final class Instance {

		/**
		 * Holder idiom: the instance is built on the first getInstance call, and JVM class
		 * initialization makes that thread-safe.
		 */
		static ShareService instance = new ShareService();

		/**
		 * make constructor private
		 */
		private Instance() {
		}

	}

}
