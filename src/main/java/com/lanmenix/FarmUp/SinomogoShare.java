/*
 * Holds the activity for ShareService. init prints and swallows exceptions, while destroy lets
 * them propagate.
 */
package com.lanmenix.FarmUp;

import android.app.Activity;

import com.alnerix.sinomogo.connect.openapi.ShareService;

public class SinomogoShare {
	private final Activity mActivity;

	SinomogoShare(final Activity anActivity) {
		mActivity = anActivity;
	}

	public void init() {
		try {
			ShareService.getInstance().init(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		ShareService.getInstance().destroy();
	}
}
