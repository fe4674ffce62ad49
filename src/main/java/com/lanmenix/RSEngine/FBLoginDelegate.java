/*
 * Reports the outcome of a login to native code, with the delegate id from setDelegate. Each
 * handler posts an FBRunnable to the UI thread of the shared main activity. A failure and a
 * cancellation both call nativeFbDidNotLogin and are told apart by its first argument: 0 for an
 * error and 1 for a cancel. A successful login also records a Facebook connection with the
 * analytics library.
 */
package com.lanmenix.RSEngine;

import android.os.Bundle;

import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.analytics.external.analytics.DTDSocialNetwork;

public class FBLoginDelegate {
	private int mIdDelegate = 0;
	
	void setDelegate(int aIdDelegate) {
		mIdDelegate = aIdDelegate;
	}
	
	public void onComplete(Bundle aBundle) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDidLogin(mIntParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
		// An analytics failure is only printed, so it cannot undo the login callback already
		// posted.
		try {
			DTDAnalytics.INSTANCE.socialNetworkConnect(DTDSocialNetwork.Companion.getFacebook());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onError(String aResponse) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDidNotLogin(0, mIntParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}

	public void onCancel() {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDidNotLogin(1, mIntParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	static native void nativeFbDidLogin(int idDelegate);
	static native void nativeFbDidNotLogin(int cancelled, int idDelegate);
	static native void nativeFbDidLogout(int idDelegate);
	static native void nativeFbSessionInvalidated(int idDelegate);
}
