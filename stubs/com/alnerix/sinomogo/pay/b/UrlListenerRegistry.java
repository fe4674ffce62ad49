package com.alnerix.sinomogo.pay.b;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the SDK's registry of the pages a pay screen listens for: records url -> screen. */
public final class UrlListenerRegistry {

	private static final UrlListenerRegistry INSTANCE = new UrlListenerRegistry();

	public final Map<String, Activity> listeners = new LinkedHashMap<String, Activity>();

	public static UrlListenerRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String url, Activity activity) {
		listeners.put(url, activity);
	}
}
