/*
 * Static helpers for device id lookup, opening GET connections, digesting a package's first
 * signature, building a signed parameter suffix for requests, sending logs on a new thread, toasts
 * and timestamps. getHttpUrlConn keeps the last opened connection in a static field shared by all
 * callers.
 */
package com.alnerix.sinomogo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.alnerix.sinomogo.oauth.Global;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Holds the connection most recently opened by getHttpUrlConn.
	 */
	static HttpURLConnection httpConnection;

	public static String getDeviceId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	static HttpURLConnection getHttpUrlConn(URL feedUrl) throws IOException {
		httpConnection = null;

		// Make an HttpURLConnection using Android Http libs
		httpConnection = (HttpURLConnection) feedUrl.openConnection();
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("GET");
		// connect sends the request at once; I/O failures reach the caller as IOException.
		httpConnection.connect();

		return httpConnection;
	}

	public static String getSig(Context pContext, String token) {
		PackageManager pm = pContext.getPackageManager();
		try {
			// token is used as the package name and is also appended to the first signature's
			// string before digesting. An empty signature list or an unknown package yields "".
			PackageInfo pi = pm.getPackageInfo(token, PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			if (signatures.length > 0) {
				CustomerLog.debug("signature_:" + signatures[0].toString());
				String sign = signatures[0].toString() + token;
				return Digest.digest(sign);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	static String postString(Context context)
			throws UnsupportedEncodingException {
		Global global = Global.getInstance();
		// This text is what CA.appSign signs, using the private key from the app config.
		String temp = "g=" + global.getAppConfig().getAppId() + "&User-Agent="+global.getSignMd5();
		String signStr = CA.appSign(temp,
				CA.getPrivateKey(global.getAppConfig()
						.getAppPrivateKey()));
		// The result starts with & so it can be appended to an existing query, giving
		// &token=T&signStr=S&User-Agent=M, with the signature URL-encoded.
		return "&token=" + global.getToken() + "&signStr="
				+ URLEncoder.encode(signStr, "utf-8") + "&User-Agent="+global.getSignMd5();
	}

	public static void sendLog(Context context, String content, Object obj) {
		// Each call starts its own thread running LogSender, so the caller never blocks.
		new Thread(new LogSender(context, content, obj)).start();
	}

	public static void showMessage(Context ctx, String msg) {
		// Toast.makeText needs a thread with a Looper, normally the UI thread.
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();

	}

	public static String timeString() {
		long time = System.currentTimeMillis();
		Date d = new Date(time);

		// A new formatter is built on every call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

}
