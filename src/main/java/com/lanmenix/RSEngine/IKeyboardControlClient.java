/*
 * Implemented by whatever owns the game view; one method and no state.
 */
package com.lanmenix.RSEngine;

import android.view.View;

/**
 * Supplies the view that the soft keyboard is shown for, or null when there is none yet.
 */
public interface IKeyboardControlClient {
	public View getGameView();
}
