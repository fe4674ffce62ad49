/*
 * Queues share requests onto the main thread, checks the session just before each one runs, and
 * sends every outcome through reportResult to the engine's share-done callback. A request calls
 * back into this object both for its token and for reporting, so one instance is both runner and
 * reporter. Results whose id carries the dismissing prefix are dropped in reportResult.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the share bridge's requests on the main thread and reports each one to the engine once,
 * under its request id. A request whose id was taken over by a chained request
 * ("dismissing-request:" prefix) ends silently. Its dialogs report through its own callback manager,
 * which gets the activity results from NativeInterface.handleActivityResult.
 */
public class ShareFacebookObject {
	protected Activity mActivity;
	/**
	 * Created once per object. Dialogs registered with it see results only if activity results are
	 * forwarded to this same instance.
	 */
	private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

	public CallbackManager getCallbackManager() {
		return mCallbackManager;
	}

	public AccessToken getAccessToken() {
		return AccessToken.getCurrentAccessToken();
	}

	/** Runs the request after the current main-thread work, so it may be called while another request runs. */
	public void addRequestToQueue(final ShareFacebookRequest request) {
		// Read when the request is queued, not when it runs, so a later change of mActivity does
		// not reach requests already posted.
		final Activity activity = mActivity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread right before running. A zero answer fails the request
				// with code -1 and the message Not logged in, which the engine receives as its
				// error text.
				if (MainActivityBase.shared().getFacebook().isSessionValid() == 0) {
					request.requestDidFail(new FacebookRequestError(-1, "facebook", "Not logged in"), ShareFacebookObject.this);
					return;
				}
				request.performRequest(activity, ShareFacebookObject.this);
			}
		});
	}

	public void handleExternalRequestLoaded(String requestId, String result, JSONObject response, JSONArray responseArray) {
		reportResult(requestId, result, true, false, null);
	}

	public void handleExternalRequestCancelled(String requestId) {
		reportResult(requestId, null, false, true, null);
	}

	public void handleExternalRequestFailed(String requestId, FacebookRequestError error) {
		reportResult(requestId, null, false, false, error.getErrorMessage());
	}

	/**
	 * Each path flags one outcome: a load sets isDone and passes the result, a cancel sets
	 * isCanceled, and a failure passes only the message.
	 */
	void reportResult(String requestId, String result, boolean isDone, boolean isCanceled, String errorMessage) {
		if (requestId.startsWith("dismissing-request:")) {
			return;
		}
		NativeInterface.nativeGameOnShareDoneResult(requestId, result, isDone, isCanceled, errorMessage);
	}
}
