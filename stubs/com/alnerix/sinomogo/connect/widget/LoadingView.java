package com.alnerix.sinomogo.connect.widget;

import android.content.Context;
import android.widget.ProgressBar;

/** Stand-in for the SDK's loading spinner: a plain progress bar. */
public class LoadingView extends ProgressBar {

	public LoadingView(Context context) {
		super(context);
	}
}
