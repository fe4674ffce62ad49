package com.alnerix.sinomogo.connect.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for the SDK's sign-in screen art: plain placeholders, one solid shape each (dark blue title
 * bar, white logo, red close button that turns dark red when pressed).
 */
public final class ErrorReporter {

	private static final ErrorReporter INSTANCE = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	public Drawable getBackground(String name) {
		return getDrawable(name);
	}

	public Drawable getDrawable(String name) {
		if ("btn_close".equals(name)) {
			StateListDrawable close = new StateListDrawable();
			close.addState(new int[] { android.R.attr.state_pressed }, shape(GradientDrawable.OVAL, 0xFF8E0000));
			close.addState(new int[] {}, shape(GradientDrawable.OVAL, 0xFFE53935));
			return close;
		}
		if ("logo".equals(name)) {
			return shape(GradientDrawable.RECTANGLE, 0xFFFFFFFF);
		}
		return shape(GradientDrawable.RECTANGLE, 0xFF1A237E);
	}

	private static Drawable shape(int shape, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		return drawable;
	}
}
