/*
 * Wraps the Facebook SDK for native code: login and logout, the access token, friend invites,
 * Graph requests, photo uploads and app event logging. The constructor registers the login and
 * game request callbacks on one CallbackManager, and onActivityResult must feed that manager for
 * those callbacks to fire. Login results reach native code through FBLoginDelegate, using the
 * session delegate set in initWithSessionDelegate. Graph and photo results go through
 * FBRequestDelegate. Most SDK calls are posted to the UI thread of the shared main activity.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {
	private String mAppId;
	/**
	 * Delegate id given to every FBLoginDelegate; it is 0 until initWithSessionDelegate runs.
	 */
	int mSessionDelegate;

	private CallbackManager callbackManager = null;
	private GameRequestDialog requestDialog = null;
	/**
	 * Source of request ids; the pre-increment makes the first id 1, so 0 never names a request.
	 */
	private int mRequestCounter = 0;
	/**
	 * Volatile, so a token written by a login callback is visible to getToken on another thread;
	 * it stays empty until a token is found.
	 */
	private volatile String token = "";

	/**
	 * Guards photo uploads: postPhoto sets it and the upload callback in FBPhotoRunnable clears
	 * it, so a second upload requested while one is active is dropped.
	 */
	public static Boolean isActiveSendPhoto = false;
	
	public FacebookHelper()
	{
		callbackManager = CallbackManager.Factory.create();
		FacebookSdk.setIsDebugEnabled(true);
	
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					if (accessToken != null) {
						// Refreshing the cached token here lets getToken reflect the new session.
						token = accessToken.getToken();
					}
					FBLoginDelegate loginDelegate = new FBLoginDelegate();
					loginDelegate.setDelegate(mSessionDelegate);
					loginDelegate.onComplete(null);
				}
	
				@Override
				public void onCancel() {
					FBLoginDelegate loginDelegate = new FBLoginDelegate();
					loginDelegate.setDelegate(mSessionDelegate);
					loginDelegate.onCancel();
				}
	
				@Override
				public void onError(FacebookException error) {
					FBLoginDelegate loginDelegate = new FBLoginDelegate();
					loginDelegate.setDelegate(mSessionDelegate);
					// The error detail is not forwarded; the delegate reports a plain failure.
					loginDelegate.onError(null);
				}
			});
		
		// The dialog is bound to the shared main activity, so the helper must be built after that
		// activity exists.
		requestDialog = new GameRequestDialog(MainActivityBase.shared());

		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					public void onSuccess(GameRequestDialog.Result result) {
						result.getRequestId();
					}

					public void onCancel() {
					}

					public void onError(FacebookException error) {
					}
				});
	}
	
	public void initWithSessionDelegate (String appId, final int delegate) {
		try {
			mAppId = appId;
			mSessionDelegate = delegate;

			// A session kept by the SDK from an earlier run fills the token without a new login.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {
				token = accessToken.getToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onActivityResult (Activity mainActivity,
			int requestCode, 
			int result, 
			Intent intent) 
	{
		// Without this forwarding, the login and game request callbacks registered in the
		// constructor never run.
		callbackManager.onActivityResult(requestCode, result, intent);
	}
	
	public int isSessionValid() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Returns 1 only when a token exists and has not expired; an expired token counts as
		// logged out.
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		return isLoggedIn ? 1:0;
	}
	
	public void authorize(String permissions) {
		try {
			// The login UI starts on the UI thread and this call returns at once; the outcome
			// arrives later through the login callback.
			MainActivityBase.shared().runOnUiThread(new Runnable() {
				public void run() {
					LoginManager.getInstance().logInWithReadPermissions(MainActivityBase.shared(),
							Arrays.asList("user_friends"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void logout() {
		try {
			LoginManager.getInstance().logOut();
			// Native code is told of the logout at once on the calling thread, unlike the other
			// callbacks, which are posted to the UI thread.
			FBLoginDelegate.nativeFbDidLogout(mSessionDelegate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getToken() {
		return token;
	}
	
	public void inviteFriends() {
		MainActivityBase.shared().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					GameRequestContent content = new GameRequestContent.Builder()
							.setMessage("Join the game")
							.setFilters(GameRequestContent.Filters.APP_NON_USERS).build();

					requestDialog.show(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void dialog(String aAction, int aDelegate) {
		
	}
	
	public int requestWithGraphPath(String aGraphPath, String aMethod, 
            String aParams, 
            int aDelegate) 
	{
		return ++mRequestCounter;
	}

	public int requestWithGraphPath(final String aGraphPath, final int aDelegate)
	{
		// The id is taken before posting, so the caller gets it at once and can match it against
		// the later callback.
		final int aRequestId = ++mRequestCounter;
		try {
			MainActivityBase.shared().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), aGraphPath, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							FBRequestDelegate requestDelegate = new FBRequestDelegate();
							requestDelegate.setDelegate(aDelegate);
							requestDelegate.setIdRequest(aRequestId);
							// An error in the response goes to the fail callback, and the body is
							// not read.
							if (response.getError() != null) {
								requestDelegate.onFacebookError(response.getError().toString());
								return;
							}

							JSONObject jsonObj = response.getJSONObject();
							JSONArray jsonArr = response.getJSONArray();
							String res = "";
							// An object body wins over an array; if neither is present, the empty
							// string is sent as the result.
							if (jsonObj != null) {
								res = jsonObj.toString();
							} else if (jsonArr != null) {
								res = jsonArr.toString();
							}
							requestDelegate.onComplete(res, null);
						}
					});

					Bundle params = new Bundle();
					// Only these fields are asked for, whatever path is given.
					params.putString("fields", "id,name,link");
					graphRequest.setParameters(params);
					graphRequest.executeAsync();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aRequestId;
	}

	public void postPhoto(byte[] aBuffer,
            int aDelegate, int w, int h) {

		// A call made while an upload is active is dropped without any callback to aDelegate.
		if (isActiveSendPhoto) {
			return;
		}

		isActiveSendPhoto = true;

		FBPhotoRunnable photoRunnable = new FBPhotoRunnable();
		photoRunnable.aPhotoByte = aBuffer;
		photoRunnable.aDelegate = aDelegate;
		photoRunnable.w = w;
		photoRunnable.h = h;

		MainActivityBase.shared().runOnUiThread(photoRunnable);
	}
	
	public void postOGObject(String aAction,
            String aJsonObject,
            int aDelegate) 
	{
	}
	
	public int requestWithMethodName(String aMethodName, String aParams,
				String aHttpMethod, int aDelegate) 
	{
		return ++mRequestCounter;
	}
	
	public void dialog(String aAction, String aParams, int aDelegate) {
		
	}

	public void logEvent(final int aEvent, final String aJsonData)
	{
		MainActivityBase.shared().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(MainActivityBase.shared(), mAppId);

					// aEvent selects the event: 0 activates the app, 1 logs a level with aJsonData
					// parsed as a number, 2 logs tutorial completion and 3 logs a purchase; other
					// values log nothing. For example, 3 with {"price":1.99,"currencyCode":"USD"}
					// logs a purchase of 1.99 in that currency.
					switch (aEvent) {
						case 0 : { // ACTIVATE APP
							AppEventsLogger.activateApp(MainActivityBase.shared().getApplication());
							break;
						}
						case 1 : { // LEVEL ACHIEVED
							logger.logEvent("fb_mobile_level_achieved", Double.parseDouble(aJsonData));
							break;
						}
						case 2 : { // TUTORIAL COMPLETE
							logger.logEvent("fb_mobile_tutorial_completion");
							break;
						}
						case 3 : { // PURCHASE
							JSONObject purchaseParams = new JSONObject(aJsonData);
							double price = purchaseParams.getDouble("price");
							String currencyCode = purchaseParams.getString("currencyCode");
							logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyCode));
							break;
						}
					}
				} catch (Exception e) {
					// Parse failures, such as level text that is not a number or a missing price
					// key, are printed and the event is dropped.
					e.printStackTrace();
				}
			}
		});
	}
}
