package com.alnerix.sinomogo.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnerix.sinomogo.connect.common.SqlOpenHelper;
import com.alnerix.sinomogo.connect.openapi.ShareActivity;
import com.alnerix.sinomogo.oauth.ServiceDomains;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's sign-in and share service of one network (sina, tencent, renren). authorize opens
 * the sign-in screen with the caller's callback; the screen sets its own callback, which runs when the
 * sign-in page reaches the success address (access_token: success, else failure with its error). Sharing
 * needs the network's server, which reports no network: it records the share and broadcasts it failed.
 */
public class ShareService2 {

	private final String type;
	private Context context;
	private AuthCallback screenCallback;
	private AuthCallback callerCallback;
	/** Received shares, {text, picPath}. */
	public final List<String[]> shares = new ArrayList<String[]>();

	public ShareService2(String type) {
		this.type = type;
	}

	public void authorize(Context context, String text, String picPath, AuthCallback callback) {
		this.context = context.getApplicationContext();
		callerCallback = callback;
		ShareFactory.getInstance().setShareService(this);
		Intent intent = new Intent(context, ShareActivity.class).putExtra("text", text).putExtra("picPath", picPath);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The sign-in screen's own callback. */
	public void setAuthCallback(AuthCallback callback) {
		screenCallback = callback;
	}

	/** The callback of the caller that asked for sign-in. */
	public AuthCallback getAuthCallback() {
		return callerCallback;
	}

	public String getSuccessUrl() {
		return ServiceDomains.connectServer() + "/oauth/" + type + "/done";
	}

	public String getAuthUrl() {
		return ServiceDomains.connectServer() + "/oauth/" + type + "/authorize?type=" + type + "&redirect_uri="
				+ Uri.encode(getSuccessUrl());
	}

	public void handlePageStarted(String url, SqlOpenHelper db) {
		if (!url.startsWith(getSuccessUrl())) {
			return;
		}
		Uri uri = Uri.parse(url);
		String token = uri.getQueryParameter("access_token");
		if (token != null) {
			db.saveToken(type, token);
			screenCallback.authSuccess(token);
		} else {
			screenCallback.authFail(uri.getQueryParameter("error"));
		}
	}

	public void share(String text, String picPath) {
		shares.add(new String[] { text, picPath });
		Intent intent = new Intent(context.getPackageName() + ".android.intent.action.EDIT.SinoMoGoConnect");
		intent.setPackage(context.getPackageName());
		intent.putExtra("SHARE_TYPE", type);
		intent.putExtra("SHARE_FLAG", false);
		context.sendBroadcast(intent);
	}
}
