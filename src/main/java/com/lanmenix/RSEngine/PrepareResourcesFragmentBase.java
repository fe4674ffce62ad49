/*
 * Base of the prepare screen: subclasses build the view and react to status broadcasts. The
 * receiver is registered when the view is created and removed when the view is destroyed.
 * Broadcasts sent while the fragment has no view are neither delivered nor queued.
 */
package com.lanmenix.RSEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Screen shown while resources are prepared. It receives the PrepareResourcesHelper broadcasts
 * while its view exists and hands them to onBroadcastReceived.
 */
public abstract class PrepareResourcesFragmentBase extends Fragment {

	/**
	 * The class name plus a suffix, so it cannot clash with another fragment tag built the same
	 * way.
	 */
	public static String FRAGMENT_TAG = PrepareResourcesFragmentBase.class.getName() + "-FRAGMENT_TAG";

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceived(context, intent);
		}
	};

	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void onBroadcastReceived(Context context, Intent intent);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContentView(inflater, container, savedInstanceState);
		// LocalBroadcastManager keeps one instance per process, so this receiver hears every
		// sender whatever context they pass. Delivery happens on the main thread.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter(PrepareResourcesHelper.BROADCAST_INTENT_FILTER));
		return view;
	}

	@Override
	public void onDestroyView() {
		// Must pair with the registration in onCreateView. A recreated view registers again, so
		// without this each broadcast would be delivered twice.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}
}
