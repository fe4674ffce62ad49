/*
 * Stand-in for the Play Games Services v2 SDK's GamesSignInClient. isAuthenticated answers the
 * current sign-in; signIn signs in with the account a test allowed (PlayGames.allowSignIn), else the
 * player declines and the result is not authenticated. Both return already-completed real Tasks, whose
 * listeners run on the main thread.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient
{
	public Task<AuthenticationResult> isAuthenticated()
	{
		PlayGames.requests.add("isAuthenticated");
		return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
	}

	/**
	 * No sign-in screen appears: the account a test allowed is taken at once.
	 */
	public Task<AuthenticationResult> signIn()
	{
		PlayGames.requests.add("signIn");
		if (PlayGames.signedInPlayer == null)
			PlayGames.signedInPlayer = PlayGames.allowedAccount;
		return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
	}
}
