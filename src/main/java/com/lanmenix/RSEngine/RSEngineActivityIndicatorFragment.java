/*
 * showActivityIndicator and hideActivityIndicator can be called from any thread. Each posts to the
 * UI thread, looks the overlay up by FRAGMENT_TAG, and adds or removes it. Repeated shows keep a
 * single overlay, and a hide without a show does nothing. The overlay goes into
 * android.R.id.content, on top of the activity's own content.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A spinning indicator laid over the whole activity. While it is shown it takes the touches, so the
 * game below gets none.
 */
public class RSEngineActivityIndicatorFragment extends Fragment {

	public static String FRAGMENT_TAG = RSEngineActivityIndicatorFragment.class.getName() + "-FRAGMENT_TAG";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		// Clickable, so the layout consumes touches rather than passing them down.
		layout.setClickable(true);
		ProgressBar progressBar = new ProgressBar(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar, params);
		return layout;
	}

	public static void showActivityIndicator(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity has to be a FragmentActivity; any other kind throws
				// ClassCastException here.
				FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
				if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
					// Committed now rather than scheduled, so a hide posted right after it finds
					// the fragment. Allowing state loss lets it run after the activity has saved
					// its state.
					fm.beginTransaction().add(android.R.id.content, new RSEngineActivityIndicatorFragment(), FRAGMENT_TAG).commitNowAllowingStateLoss();
				}
			}
		});
	}

	public static void hideActivityIndicator(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
				Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
				if (f != null) {
					fm.beginTransaction().remove(f).commitNowAllowingStateLoss();
				}
			}
		});
	}
}
