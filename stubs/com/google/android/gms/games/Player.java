/*
 * Stand-in for the Play Games Services v2 SDK's Player: the player's id and display name.
 */
package com.google.android.gms.games;

public final class Player
{
	private final String mPlayerId;
	private final String mDisplayName;

	Player(String playerId, String displayName)
	{
		mPlayerId = playerId;
		mDisplayName = displayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
