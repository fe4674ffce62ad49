/*
 * Stand-in for the Play Games Services v2 SDK's PlayGamesSdk: initialize only records that it was asked.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
	public static void initialize(Context context)
	{
		PlayGames.requests.add("initialize");
	}
}
