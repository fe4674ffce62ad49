package com.alnerix.sinomogo.oauth;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the SDK's analytics events: records each event (its server is not reached). */
public final class CountlyEvent {

	private static final CountlyEvent INSTANCE = new CountlyEvent();

	/** Recorded events, "name:network". */
	public final List<String> events = new ArrayList<String>();

	public static CountlyEvent getInstance() {
		return INSTANCE;
	}

	public void snsSharingScc(String network) {
		events.add("snsSharingScc:" + network);
	}
}
