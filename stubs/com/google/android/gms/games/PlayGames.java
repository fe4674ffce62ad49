/*
 * Stand-in for the Play Games Services v2 SDK's PlayGames entry point (play-services-games-v2 is not
 * served from Maven Central, and the service is not reachable here). It holds this device's one Play
 * Games sign-in: signed out until a sign-in that a test has allowed with allowSignIn. Every request the
 * project makes is recorded in `requests`. Tasks are the real play-services-tasks ones.
 */
package com.google.android.gms.games;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames
{
	/** What the project asked the service, in order: "initialize", "isAuthenticated", "signIn", "getCurrentPlayer". */
	public static final List<String> requests = new ArrayList<>();

	/** The account a sign-in succeeds with; null: the player declines the sign-in. */
	static Player allowedAccount = null;
	/** The signed-in player; null: signed out. */
	static Player signedInPlayer = null;

	/**
	 * Unlike the SDK, the activity is not used, and each call gives a new client over the shared
	 * static sign-in state.
	 */
	public static GamesSignInClient getGamesSignInClient(Activity activity)
	{
		return new GamesSignInClient();
	}

	public static PlayersClient getPlayersClient(Activity activity)
	{
		return new PlayersClient();
	}

	/** For tests: sign-ins from now on succeed with this account. */
	public static void allowSignIn(String playerId, String displayName)
	{
		allowedAccount = new Player(playerId, displayName);
	}

	/** For tests: signed out, no sign-in allowed, nothing recorded. */
	public static void reset()
	{
		allowedAccount = null;
		signedInPlayer = null;
		requests.clear();
	}
}
