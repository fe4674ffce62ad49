/*
 * Game service calls an activity supports: initialization and sign-in status, player info, and
 * sign-in and sign-out requests.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;

public interface IGameCenter 
{
	void Initialize(Activity activity);
	void RequestInitStatus();
	void RequestAuthStatus(Activity activity);
	void RequestPlayerInfo(Activity activity);
	void RequestSignIn(final Activity activity);
	void RequestSignOut(final Activity activity);
}
