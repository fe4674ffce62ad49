/*
 * Stand-in for the Play Games Services v2 SDK's PlayersClient: getCurrentPlayer gives the signed-in
 * player, and fails with SIGN_IN_REQUIRED when signed out. Returns already-completed real Tasks.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient
{
	public Task<Player> getCurrentPlayer()
	{
		PlayGames.requests.add("getCurrentPlayer");
		if (PlayGames.signedInPlayer == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		return Tasks.forResult(PlayGames.signedInPlayer);
	}
}
