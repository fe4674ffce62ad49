package com.alnerix.sinomogo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the SDK's log upload: its server reports no network, so it only records the content. */
public final class LogSender implements Runnable {

	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private final String content;

	public LogSender(Context context, String content, Object source) {
		this.content = content;
	}

	@Override
	public void run() {
		sent.add(content);
	}
}
