/*
 * Session calls reach the shared FacebookHelper of MainActivityBase at the time of the call. Every
 * other call builds a request object that carries the engine's request id and passes it to
 * addRequestToQueue of ShareFacebookObject. setActivity must come before requestFriendPicture,
 * which needs the activity's cache folder.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.Map;

import com.lanmenix.RSEngine.RSEngineFacebookRequests.*;

/**
 * The share bridge that NativeInterface.facebook* calls. Session matters (init, session check,
 * logout) go to the session bridge's FacebookHelper; everything else is queued as a request of
 * RSEngineFacebookRequests and reported to the engine under the caller's request id.
 */
public class ShareFacebook extends ShareFacebookObject {

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void init(String appId) {
		FacebookHelper helper = MainActivityBase.shared().getFacebook();
		helper.initWithSessionDelegate(appId, helper.mSessionDelegate);
	}

	public float isSessionValid() {
		return MainActivityBase.shared().getFacebook().isSessionValid();
	}

	public void logout() {
		MainActivityBase.shared().getFacebook().logout();
	}

	public void postFeed(ShareFacebookFeed feed, String requestId) {
		addRequestToQueue(new RSFacebookPostFeedRequest(requestId, feed));
	}

	public void publishLinkViaDialog(ShareFacebookFeed feed, String requestId) {
		addRequestToQueue(new RSFacebookPublishLinkViaDialogRequest(requestId, feed));
	}

	public void shareLike(String objectId, boolean like, String requestId) {
		addRequestToQueue(new RSFacebookLikeDialogRequest(objectId, requestId));
	}

	public void checkLike(String objectId, String requestId, Map<String, String> params) {
		addRequestToQueue(new RSFacebookCheckLikeRequest(objectId, requestId, params));
	}

	public void requestFriends(String requestId) {
		addRequestToQueue(new RSFacebookGetFriendsRequest(requestId));
	}

	/** The picture is saved under the cache folder; the engine gets its path in the result. */
	public void requestFriendPicture(String friendId, String pictureType, int width, int height, String requestId) {
		// Example: friend 42 and type large give <cache>/facebook/42_large. The same friend and
		// type always map to the same file.
		String path = new File(mActivity.getCacheDir(), "facebook/" + friendId + "_" + pictureType).getPath();
		addRequestToQueue(new RSFacebookGetFriendPictureRequest(friendId, path, width, height, requestId));
	}

	public void requestMyCredentials(String requestId) {
		addRequestToQueue(new RSFacebookGetMyCredentialsRequest(requestId));
	}

	/** The request has no field for data and no filter from the engine. */
	public void sendRequestToUsers(String message, String to, String title, String data, String requestId) {
		addRequestToQueue(new RSFacebookSendRequestToUserDialogRequest(message, to, null, title, requestId));
	}

	/** Upload-only posts the photo with its story; otherwise the photo is chained into the feed post. */
	public void uploadPictureWithFeed(String caption, byte[] picture, boolean facebookUploadOnly,
			ShareFacebookFeed feed, String requestId) {
		// Example: upload-only passes false and a null feed; otherwise the call passes true and
		// the feed.
		addRequestToQueue(new RSFacebookUploadPictureWithFeedRequest(requestId, caption, picture,
				!facebookUploadOnly, facebookUploadOnly ? null : feed));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns whether the Facebook callback manager took the result.
		return getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}
}
