/*
 * Wraps one Graph call. The constructor fixes path, method and parameters, and performRequest
 * sends the call with the current token. The completion then chooses requestDidLoad or
 * requestDidFail, and each reports through the passed ShareFacebookObject under mRequestId. The
 * other outcome methods differ only in the flags and message they report.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request of the share bridge, reported to the engine under mRequestId. By default it runs a
 * Graph request and reports the raw answer; subclasses shape the result or run a dialog instead.
 */
public class ShareFacebookRequest {
	protected String mRequestId;
	private final String mHttpMethod;
	private final String mGraphPath;
	/**
	 * Starts empty, so a request built without parameters still sends a valid bundle.
	 */
	private Bundle mParameters = new Bundle();

	public ShareFacebookRequest(String requestId, String httpMethod, String graphPath, Map<String, String> parameters) {
		mRequestId = requestId;
		mHttpMethod = httpMethod;
		mGraphPath = graphPath;
		if (parameters != null) {
			setRequestParameters(parameters);
		}
	}

	/**
	 * Stores the given bundle itself and replaces any earlier parameters.
	 */
	public void setRequestParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Copies the map into a fresh bundle. Earlier parameters are replaced, not merged, and every
	 * value is stored as a string.
	 */
	public void setRequestParameters(Map<String, String> parameters) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		mParameters = bundle;
	}

	public void performRequest(Activity activity, final ShareFacebookObject fbo) {
		// mHttpMethod must match an HttpMethod constant name exactly, such as GET or POST.
		// Otherwise valueOf throws here, and nothing is sent or reported. The token is read now,
		// when the request is built.
		GraphRequest request = new GraphRequest(fbo.getAccessToken(), mGraphPath, mParameters,
				HttpMethod.valueOf(mHttpMethod), new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// An error in the response takes precedence over its body. On success the raw
				// response text, not the parsed JSON, becomes the reported result.
				if (response.getError() != null) {
					requestDidFail(response.getError(), fbo);
				} else {
					requestDidLoad(response.getRawResponse(), fbo, response.getJSONObject(), response.getJSONArray());
				}
			}
		});
		request.executeAsync();
	}

	/** Reports result as the request's outcome. */
	public void requestDidLoad(String result, ShareFacebookObject fbo, JSONObject response, JSONArray responseArray) {
		fbo.reportResult(mRequestId, result, true, false, null);
	}

	public void requestDidFail(FacebookRequestError error, ShareFacebookObject fbo) {
		fbo.reportResult(mRequestId, null, false, false, error.getErrorMessage());
	}

	/** A failure the engine need not show: no error message. */
	public void requestDidFailSilent(FacebookRequestError error, ShareFacebookObject fbo) {
		fbo.reportResult(mRequestId, null, false, false, null);
	}

	public void requestDidCancelLogin(ShareFacebookObject fbo) {
		fbo.reportResult(mRequestId, null, false, true, null);
	}
}
