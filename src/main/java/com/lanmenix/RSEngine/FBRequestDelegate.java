/*
 * Delivers the result of a Graph request to native code, tagged with both the delegate id and the
 * request id. onComplete passes the response text to nativeFbRequestOnComplete, while the
 * exception handlers and onFacebookError pass a message to nativeFbRequestOnFail. Each handler
 * posts an FBRunnable to the UI thread of the shared main activity. Both ids are copied when a
 * handler is called, so they must be set before then.
 */
package com.lanmenix.RSEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FBRequestDelegate {
	private int mIdDelegate = 0;
	/**
	 * Request id echoed back to native code; it stays 0 unless setIdRequest is called, as for
	 * photo uploads.
	 */
	private int mIdRequest = 0;
	
	public void setDelegate(int aIdDelegate) {
		mIdDelegate = aIdDelegate;
	}
	
	public void setIdRequest(int aIdRequest) {
		mIdRequest = aIdRequest;
	}
	
	public void onComplete(String response, Object state) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbRequestOnComplete(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};
		// The array holds the delegate first and the request second, and the runnable passes index
		// 1 first, because the native signature takes the request id before the delegate id.
		aFbRunnable.setIntParams(new int[] {mIdDelegate, mIdRequest});
		aFbRunnable.setStringParams(new String[] {response});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	
	public void onIOException(IOException e, Object state) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate, mIdRequest});
		// Only the exception message is forwarded, and getMessage may be null, which is passed on
		// as is.
		aFbRunnable.setStringParams(new String[] {e.getMessage()});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate, mIdRequest});
		aFbRunnable.setStringParams(new String[] {e.getMessage()});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	public void onMalformedURLException(MalformedURLException e, Object state) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};
		aFbRunnable.setIntParams(new int[] {mIdDelegate, mIdRequest});
		aFbRunnable.setStringParams(new String[] {e.getMessage()});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	public void onFacebookError(String aResponse) {
		FBRunnable aFbRunnable = new FBRunnable() {
			@Override
			public void run() {
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};
		// Used for errors reported in a Graph response, with the error's text form as the message.
		aFbRunnable.setIntParams(new int[] {mIdDelegate, mIdRequest});
		aFbRunnable.setStringParams(new String[] {aResponse});
		MainActivityBase.shared().runOnUiThread(aFbRunnable);
	}
	
	
	public static native void nativeFbRequestOnComplete(int idRequest, int idDelegate, String response);
	public static native void nativeFbRequestOnFail(int idRequest, int idDelegate, String aError);
}
