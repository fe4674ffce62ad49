/*
 * Engine helper that hands out view ids from the platform's own generator.
 */
package com.lanmenix.RSEngine;

import android.view.View;

public class RSEngineUtilities {
	/**
	 * A view id that no other generated id and no aapt-made id (those start at 0x01000000) uses.
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}
}
