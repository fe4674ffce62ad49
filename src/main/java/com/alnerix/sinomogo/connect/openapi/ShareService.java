/*
 * Runs one share request at a time through a single shared instance. init loads config, checks the
 * stored version string and connects ServiceConnection, whose connected() callback creates
 * shareApi. shareAction stores the text, image, url and network type in fields, checks whether
 * sharing can go ahead, then either waits for authorization on a worker thread or goes straight to
 * shareUI. shareUI opens the ShareUI chooser, goes to WeChatShareApi, or calls share(), which
 * authorizes and opens ShareEditor. Results are broadcast with SHARE_TYPE and SHARE_FLAG extras on
 * an action built from the package name.
 */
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
	String content;

	/**
	 * image path to be shared
	 */
	String imagePath;

	/**
	 * social network type to be shared
	 */
	private SNSType shareType;

	/**
	 * loading dialog
	 */
	LoadingDialog loadingDialog;

	/**
	 * api to share on SNS
	 */
	IShareApi shareApi = null;

	/**
	 * whether Nums and Versions are available
	 */
	private boolean v_bool_matchingVer;

	/**
	 * url to be shared
	 */
	String url;

	/**
	 * Replaced by shareWechat with WeChatShareApi.getInstance() each time a WeChat share starts.
	 */
	private WeChatShareApi weChatApi;

	/**
	 * Written by isCallable and read by shareAction right after that call, so it only holds the
	 * latest check.
	 */
	private boolean v_bool_isCallable;

	/**
	 * Package-private; the Instance holder creates the single instance.
	 */
	ShareService() {
	}

	/**
	 * Shows the waiting dialog on the UI thread, then polls on a worker thread until
	 * ServiceConnection reports that authorization has ended. After that it calls keyError when
	 * the key type is error, otherwise shareUI. The casts require context to be an Activity.
	 */
	private void failureAnalysis(final Context context) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog
					.createDialog(context);
			// The dialog is built only when none exists, so repeated calls reuse it.
			loadingDialog.setLoadingText(
					ErrorMessages.getInstance()
							.getString("is_wating", context));
		}

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
					loadingDialog.show();
			}

		});

		// wait until authorization ends, then continue sharing
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop has two exits and both need isAuthoEnd() to be true. If the dialog
				// still exists, it is dismissed on the UI thread first; otherwise the loop just
				// breaks.
				while (true) {
					if (ServiceConnection.getConnection()
							.isAuthoEnd()
							&& loadingDialog != null) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								// Clearing the field lets the next failureAnalysis call build a
								// new dialog.
								loadingDialog = null;
							}

						});
						break;

					}
					if (ServiceConnection.getConnection()
							.isAuthoEnd())
						break;
				}

				// Runs on the worker thread, so keyError and shareUI are reached off the UI thread
				// on this path.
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
		// The nested holder class is loaded on the first call, so the instance is created then.
		return Instance.instance;
	}

	final void goToEdit(Context context, String type,
			String text, String filePath,
			String thumbnailPath) {

		// share() passes url as thumbnailPath. The editor gets the current shareApi, and text is
		// set only when non-null.
		ShareEditor sLayout = new ShareEditor(context,
				type, filePath, false, thumbnailPath);

		sLayout.setShareApi(shareApi);

		if (text != null) {
			sLayout.setContent(text);
		}

		sLayout.open();
	}

	/**
	 * check whether nums and versions are consistent
	 * 
	 * @param context
	 */
	private void isCallable(Context context) {
		// Reset first so that every early return leaves sharing blocked.
		v_bool_isCallable = false;

		if (!Global.getInstance().isNetState()) {
			Utils.showMessage(
					context,
					ErrorMessages.getInstance()
							.getString("no_internet", context));
			return;
		}

		// Set only by init when the version string matched. If init never matched, this reports
		// 20009 even when the network is up.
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

		// Status "-1" gives 20007 and "-2" gives 20008. Any other status shows the no_internet
		// text as a toast.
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
		// broadcast. Requires shareApi, which is assigned only in the connected() callback
		// registered by init.
		shareApi.setShareType(type);

		shareApi.setContext(context);

		shareApi.setShareListener(new ShareListener() {

			@Override
			public void complete(Object result) {
			}

			@Override
			public void failure(Object result) {

				// A failure sends a false broadcast and passes the result text to Utils.sendLog.
				shareMessage(context, type, false);

				Utils.sendLog(context,
						String.valueOf(result), ShareService.getInstance());
			}

			@Override
			public void success(Object result) {
				// ShareUI.sharingSucc runs before the true broadcast is sent.
				ShareUI.sharingSucc(type);

				shareMessage(context, type, true);
			}
		});

		// When already authorized, the editor opens at once. Otherwise it opens only from
		// authSuccess, and authFail opens nothing and sends no broadcast.
		if (shareApi.isAuthorized()) {
			goToEdit(context, type, content, imagePath, url);
		} else {
			shareApi
					.authorize(new AuthCallback() {
						@Override
						public void authFail(Object obj) {
						}

						@Override
						public void authSuccess(Object obj) {
							CustomerLog.debug("-->authSucc:"
									+ obj.toString());
							goToEdit(context, type, content,
									imagePath, url);
						}
					});
		}
	}

	final void shareMessage(Context context, String type, boolean bool) {

		Intent intent = new Intent();

		intent.putExtra("SHARE_TYPE", type);

		intent.putExtra("SHARE_FLAG", bool);

		// The action is built from the package name. For example, "com.example.app" gives
		// "com.example.app.android.intent.action.EDIT.SinoMoGoConnect".
		intent.setAction(context.getPackageName()
				+ ".android.intent.action.EDIT.SinoMoGoConnect");

		context.sendBroadcast(intent);
	}

	/**
	 * share to the selected social network
	 * 
	 */
	final void shareUI(Context context) {

		// shareTypes is matched by substring. For example, "sina,renren" lets SINA and RENREN
		// through, while TENCENT falls through and nothing happens. A null value shows 20005 and
		// shares nothing.
		String shareTypes = ConnectManager.getInstance()
				.getConfig().getShareTypes();

		if (shareTypes == null) {
			ErrorReporter.showErrorCode(context, 20005);// 20005
		} else {
			switch (shareType) {
			case ALL:
				showSharePopup(context);
				break;
			case FRIEND:
				if (shareTypes.contains("friend")) {
					shareWechat(context, false);
				}
				break;
			case GROUP:
				if (shareTypes.contains("group")) {
					shareWechat(context, true);
				}
				break;
			case RENREN:
				if (shareTypes.contains("renren")) {
					share(context, "renren");
					// The analytics event is logged once share() returns, which is before the user
					// has finished in the editor.
					CountlyEvent.getInstance().pvSharing("RenRen");
				}
				break;
			case SINA:
				if (shareTypes.contains("sina")) {
					share(context, "sina");
					CountlyEvent.getInstance().pvSharing("Sina");
				}
				break;
			case TENCENT:
				if (shareTypes.contains("tencent")) {
					share(context, "tencent");
					CountlyEvent.getInstance().pvSharing("Tencent");
				}
				break;
			}

		}
	}

	/**
	 * When bool is true the share goes to a group. The share stops with a message when the
	 * configured app id is "wxtest" or the app package is not installed. The outcome comes back
	 * through WeChatBackActivity.onResp, not through this method.
	 */
	private void shareWechat(Context context, boolean bool) {
		if (ConnectManager.getInstance().getConfig().getWeChatAppId()
				.equals("wxtest")) {
			Utils.showMessage(context, ErrorMessages.getInstance()
					.getString("connect_test", context));
			return;
		}

		if (!Util.checkApkExists(context,
				"com.tencent.mm")) {
			ErrorReporter.showErrorMessage(context, ErrorMessages.getInstance()
					.getString("wechat_noinstall", context));
			return;
		}

		WeChatShareApi.init();

		weChatApi = WeChatShareApi.getInstance();

		weChatApi.setContext(context);

		weChatApi.setFailureListener(new ShareFailureListener() {
			@Override
			public void failure() {

			}
		});

		weChatApi
				.setGroup(bool);

		weChatApi.share(url,
				content, "", imagePath);
	}

	/**
	 * Hands the stored url, image path and content to the ShareUI chooser activity.
	 */
	private void showSharePopup(Context context) {
		Intent intent = new Intent(context,
				ShareUI.class);// 启动的目标Activity
		intent.putExtra("url", url);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("content", content);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Thrown when no activity matches the intent. Any other exception is only printed.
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
		loadingDialog = null;
		// Only fetches the ErrorReporter instance; no reporter state is changed here.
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
		// ErrorReporter is initialised before the version check, so error codes can be shown even
		// when that check fails.
		ErrorReporter.getInstance().init(context);

		// The connection setup below runs only when the stored version string equals "V1.3.1".
		// Otherwise v_bool_matchingVer stays false and every later shareAction stops in
		// isCallable.
		if ("V1.3.1".equals(ErrorMessages.getInstance().getString(
				"v_str_sinomogoVer", context))) {
			v_bool_matchingVer = true;
			ServiceConnection.getConnection().setContext(
					context);
			ConfigReader.getInstance().setParseDo(
					new DefaultConfigParser());
			ConfigReader.getInstance().ready(context);
			// This reads the app config after ConfigReader.ready(context) has run with the parser
			// set just above.
			ServiceConnection.getConnection().setMode(
					Global.getInstance().getAppConfig()
							.isDebug());

			// The share api is created only once connected() fires; until then shareApi stays
			// null.
			ServiceConnection.getConnection().setConnect(
					ShareService.this.getClass()
							.getName(), new IConnect() {

						@Override
						public void connected() {
							shareApi = ShareApiFactory.createShareApi();
						}

						@Override
						public void error() {
						}
					});

			ServiceConnection.getConnection().connect();

			Resources res = context.getResources();

			Configuration conf = res.getConfiguration();
			// Fixing the font scale at 1 keeps the system font-size setting from scaling text in
			// this context's resources.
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

		// These are kept in fields because later steps, including the worker thread in
		// failureAnalysis, read them from there.
		content = message;
		this.imagePath = imagePath;
		shareType = snsType;
		this.url = url;
		isCallable(context);

		if (v_bool_isCallable) {
			// If OAuth has not finished, sharing waits in failureAnalysis. If it has and the key
			// type is error, code 20008 is shown but shareUI still runs.
			if (!Global.getInstance().isOAuth()) {
				failureAnalysis(context);
			} else {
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
		 * Created when Instance is first loaded, which happens on the first getInstance call.
		 */
		static ShareService instance = new ShareService();

		/**
		 * make constructor private
		 */
		private Instance() {
		}

	}

}
