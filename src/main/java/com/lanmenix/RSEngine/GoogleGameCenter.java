/*
 * Implements IGameCenter on Google Play Games and reports results to native code through
 * NativeInterfaceHelper. Initialize sets up the SDK and then asks at once for the authentication
 * status. The first answer marks the service as inited, and every answer reports the auth state.
 * Both sign-in and a positive auth check go on to fetch the current player's id and display name.
 * Results arrive in task listeners, so the fields change asynchronously.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class GoogleGameCenter implements IGameCenter
{
	private boolean mIsInited = false;
	/**
	 * Last known sign-in state, overwritten by every auth check or sign-in result.
	 */
	private boolean mIsAuthenticated = false;
	private String mPlayerID;
	private String mPlayerName;
	
	@Override
	public void Initialize(Activity activity)
	{
		Log.d("BANANA", "BANANA : GoogleGameCenter::Initialize begun!");
		
		PlayGamesSdk.initialize(activity);
		Log.d("BANANA", "BANANA : GoogleGameCenter::Initialize probably finished?");
		
		RequestAuthStatus(activity);
	}

	@Override
	public void RequestInitStatus()
	{
		Log.d("BANANA", "BANANA : GoogleGameCenter::RequestInitStatus : status=" + mIsInited);
		// Reports the cached flag, which is false until the first auth check completes.
		NativeInterfaceHelper.onGameCenterInitStatusChanged(mIsInited);
	}

	@Override
	public void RequestAuthStatus(Activity activity)
	{
		Log.d("BANANA", "BANANA : GoogleGameCenter::RequestAuthStatus begun!");

		PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(
			task ->
			{
				boolean isSuccessful = task.isSuccessful();
				// getResult is read only when the task succeeded, since it throws otherwise.
				boolean isAuthenticated = isSuccessful && task.getResult().isAuthenticated();

				Log.d("BANANA", "BANANA : GoogleGameCenter::RequestAuthStatus : isSuccessful=" + isSuccessful + ", isAuthenticated=" + isAuthenticated);

				// Inited means an auth check has completed, whatever its outcome, and it is
				// announced only once.
				boolean isInitedStatusChanged = !mIsInited;
				if (isInitedStatusChanged)
				{
					Log.d("BANANA", "BANANA : GoogleGameCenter::RequestAuthStatus : set mIsInited=true");
					mIsInited = true;
					NativeInterfaceHelper.onGameCenterInitStatusChanged(true);
				}

				if (isSuccessful && isAuthenticated)
				{
					mIsAuthenticated = true;
				}
				else
				{
					mIsAuthenticated = false;
				}

				NativeInterfaceHelper.onGameCenterAuthStatusChanged(mIsAuthenticated);

				// Player info is fetched only when signed in; a failed check leaves mPlayerID and
				// mPlayerName as they were.
				if (mIsAuthenticated)
				{
					RequestPlayerInfo(activity);
				}
			}
		);
	}

	@Override
	public void RequestSignIn(Activity activity)
	{
		Log.d("BANANA", "BANANA : GoogleGameCenter::RequestSignIn begun!");
		
		PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener
		(
			task ->
			{
				boolean isSuccessful = task.isSuccessful();
				boolean isSignedIn = isSuccessful && task.getResult().isAuthenticated();

				Log.d("BANANA", "BANANA : GoogleGameCenter::RequestSignIn : isSuccessful=" + isSuccessful + ", isSignedIn=" + isSignedIn);

				// A successful sign-in asks for player info before the auth change is reported,
				// but that info arrives later through its own listener.
				if (isSuccessful && isSignedIn)
				{
					mIsAuthenticated = true;
					RequestPlayerInfo(activity);
				}
				else
				{
					mIsAuthenticated = false;
				}

				NativeInterfaceHelper.onGameCenterAuthStatusChanged(mIsAuthenticated);
			}
		);
	}

	@Override
	public void RequestSignOut(Activity activity)
	{
		
	}

	@Override
	public void RequestPlayerInfo(Activity activity)
	{
		Log.d("BANANA", "BANANA : GoogleGameCenter::RequestPlayerInfo begun!");
		
		PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(
			task ->
			{
				boolean isSuccessful = task.isSuccessful();
				// On failure both fields become null, and native code receives the nulls.
				mPlayerID = isSuccessful ? task.getResult().getPlayerId() : null;
				mPlayerName = isSuccessful ? task.getResult().getDisplayName() : null;

				Log.d("BANANA", "BANANA : GoogleGameCenter::RequestPlayerInfo : isSuccessful=" + isSuccessful + ", mPlayerID=" + mPlayerID + ", mPlayerName=" + mPlayerName);

				NativeInterfaceHelper.onGameCenterPlayerInfoUpdated(mPlayerID, mPlayerName);
			}
		);
	}
}
