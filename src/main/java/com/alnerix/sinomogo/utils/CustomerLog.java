/*
 * Reads an optional bundled XML asset to decide whether debug logging is on and which service mode
 * is passed to ServiceDomains. All state is static and shared by every caller. debug prints
 * nothing until readDebug has run and enabled it, because the enabling flag starts false and is
 * set nowhere else.
 */
package com.alnerix.sinomogo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.alnerix.sinomogo.oauth.ServiceDomains;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CustomerLog {

	private static String debugValue = "";
	private static String serverValue = "";
	/**
	 * Expected result of Digest.digest on the sdk tag's log attribute; logging turns on only when
	 * the two match.
	 */
	private static String debugMD5 = "6dbd4c739f18fd0c3fbba3d88de22ce9";
	private static boolean debugEnabled;
	/**
	 * Set true when the asset is missing or its server attribute is exactly "false"; once true, no
	 * later call resets it.
	 */
	private static boolean serviceTest;

	public static void debug(String msg) {
		if (debugEnabled) {
			Log.d("SinoMoGo", "--sinomogo//" + msg);
		}
	}

	public static void readDebug(Context context) {
		AssetManager am = context.getAssets();

		try (InputStream inputStream = am.open("sinomogo_debug.xml")) {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inputStream, "utf-8");
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("sdk".equals(pullParser.getName())) {
						debugValue = pullParser
								.getAttributeValue(null, "log");
						serverValue = pullParser.getAttributeValue(null,
								"server");
						// The match is exact and case-sensitive, so "False" or a missing attribute
						// leaves the flag unchanged.
						if ("false".equals(serverValue)) {
							serviceTest = true;
						}
					}

					break;
				}
				event = pullParser.next();
			}
		} catch (FileNotFoundException e) {
			debug("--debugnotfoung" + e);
			serviceTest = true;
		} catch (Exception e) {
			debug("--debug" + e);
		}
		// Runs even after a read failure, using whatever debugValue holds at that point: empty
		// unless an sdk tag was parsed.
		if (debugMD5.equals(Digest.digest(debugValue))) {
			debugEnabled = true;
		}

		debug("--serviceTest--" + serviceTest);
		ServiceDomains.testService(serviceTest);
	}
}
