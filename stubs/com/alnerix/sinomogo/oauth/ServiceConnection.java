package com.alnerix.sinomogo.oauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alnerix.sinomogo.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's connection to its app-key server. The server always refuses the key: connect()
 * marks the key as error (status "-1"), ends the authorisation and calls every listener's error() on the
 * main thread.
 */
public final class ServiceConnection {

	private static final ServiceConnection INSTANCE = new ServiceConnection();

	private final Map<String, IConnect> connects = new LinkedHashMap<String, IConnect>();
	private volatile boolean authoEnd;
	public boolean debugMode;
	/** How often the server was asked. */
	public int requests;

	public static ServiceConnection getConnection() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		Global global = Global.getInstance();
		global.signMd5 = Utils.getSig(context, context.getPackageName());
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		global.netState = info != null && info.isConnected();
	}

	public void setMode(boolean debug) {
		debugMode = debug;
	}

	public void setConnect(String name, IConnect connect) {
		connects.put(name, connect);
	}

	public void connect() {
		requests++;
		Global global = Global.getInstance();
		global.oauth = false;
		global.keyType = KeyType.error;
		global.status = "-1";
		authoEnd = true;
		final List<IConnect> listeners = new ArrayList<IConnect>(connects.values());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (IConnect connect : listeners) {
					connect.error();
				}
			}
		});
	}

	public boolean isAuthoEnd() {
		return authoEnd;
	}

	public void destory() {
		connects.clear();
	}
}
