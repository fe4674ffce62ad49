package com.lanmenix.RSEngine;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Carries a photo buffer, its delegate id and the w and h values to the UI thread. run uploads the
 * photo to me/photos, answers the delegate and clears FacebookHelper.isActiveSendPhoto.
 */
public class FBPhotoRunnable implements Runnable {
	
	public byte[] aPhotoByte;
	public int aDelegate;
	public int w;
	public int h;
	
	public void run() {
		Bundle params = new Bundle();
		params.putByteArray("object_attachment", aPhotoByte);
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookHelper.isActiveSendPhoto = false;
				FBRequestDelegate requestDelegate = new FBRequestDelegate();
				requestDelegate.setDelegate(aDelegate);
				if (response.getError() != null) {
					requestDelegate.onFacebookError(response.getError().toString());
					return;
				}
				JSONObject jsonObj = response.getJSONObject();
				requestDelegate.onComplete(jsonObj != null ? jsonObj.toString() : "", null);
			}
		}).executeAsync();
	}
}
