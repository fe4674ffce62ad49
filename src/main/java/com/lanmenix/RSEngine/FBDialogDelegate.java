/*
 * Turns a dialog result into a native callback tagged with the delegate id set through
 * setDelegate. onComplete sends cancellations to onCancel and other errors to onFacebookError. On
 * success it flattens the result bundle into alternating key and value strings. Each path packs
 * its arguments into an FBRunnable and posts it to the UI thread of the shared main activity,
 * where the matching native method runs.
 */
package com.lanmenix.RSEngine;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

import java.util.Set;

public class FBDialogDelegate {
	/**
	 * Id passed back to native code with every callback; it stays 0 until setDelegate is called.
	 */
	private int mIdDelegate = 0;
	
	void setDelegate(int aIdDelegate) {
		mIdDelegate = aIdDelegate;
	}
	
	public void onComplete(Bundle aBundle, FacebookException error) {
		if (error != null) {
			if (error instanceof FacebookOperationCanceledException) {
				onCancel();
			} else {
				// The exception text is not forwarded; native code gets this fixed reason string.
				onFacebookError("some error");
			}
		} else {
			FBRunnable aFbRunnable = new FBRunnable() {
				@Override
				public void run() {
					nativeFbDidComplete(mStringParams, mIntParams[0]);
				}
			};
			// flatten the bundle into key/value pairs
			String pairs[];
			int index = 0;
			// Two slots per entry, so a bundle {a=1, b=x} becomes [a, 1, b, x], in the order of
			// the key set.
			pairs = new String[aBundle.size()*2];
			Set<String> keys = aBundle.keySet();
			for (int i = 0; i<keys.size(); ++i)
			{
				String key = (String) (keys.toArray()[i]);
				// Each value goes through toString, so non-string values arrive as their text
				// form.
				String value = aBundle.get(key).toString();
				pairs[index++] = key;
				pairs[index++] = value;
			}
			
			aFbRunnable.setIntParams(new int[] {mIdDelegate});
			aFbRunnable.setStringParams(pairs);
			MainActivityBase.shared().runOnUiThread(aFbRunnable);
		}
	}
	
	public void onFacebookError(String aResponse) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDialogOnFail(mStringParams[0], mIntParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		aFbRunnable.setStringParams(new String[] {aResponse});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	public void onError(String aResponse) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDialogOnFail(mStringParams[0], mIntParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		aFbRunnable.setStringParams(new String[] {aResponse});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	native void nativeFbDidComplete(final String[] values, int idDelegate);
	native void nativeFbDialogOnFail(String errorReason, int idDelegate);
	native void nativeFbDialogOnCancel(int idDelegate);

	public void onCancel() {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDialogOnCancel(mIntParams[0]);
			}
		};
		// No string arguments are set, since the cancel callback only needs the delegate id.
		aFbRunnable.setIntParams(new int[] {mIdDelegate});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}

}
