/*
 * Hosts the game surface in a fragment and forwards its lifecycle to NativeInterface. onCreateView
 * restores the last notification id and the resource container list from saved state, then builds
 * a RelativeLayout holding an RSEngineSurface. Start and resume are always forwarded. The checked
 * start and resume calls follow only while the activity reports its window active, and they are
 * retried when window focus returns. On resume, a local notification carried in the launching
 * intent is passed to native code once. onSaveInstanceState saves the same two values and lets
 * native code save under NativeMutex.
 */
package com.lanmenix.RSEngine;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

public class GameViewFragment extends Fragment
{
	private static String TAG = "GameViewFragment";

	public static String FRAGMENT_TAG = GameViewFragment.class.getName() + "-FRAGMENT_TAG";
	public static String LAYOUT_TAG = GameViewFragment.class.getName() + "-LAYOUT_TAG";
	/**
	 * Generated once per process and shared by every instance, so each layout this class creates
	 * gets the same id.
	 */
	private static int LAYOUT_ID = RSEngineUtilities.generateViewId();
	private static String LAST_NOTIFICATION_ID_TAG = "LAST_NOTIFICATION_ID_TAG";
	private static String RESOURCE_CONTAINER_INFO_ARRAY_ID_TAG = "RESOURCE_CONTAINER_INFO_ARRAY_ID_TAG";
	
	/**
	 * Id of the last notification delivered, kept so the same intent is not reported again on each
	 * resume; 0 means none.
	 */
	private int mLastNotificationId = 0;
	private ResourceContainerInfo[] mResourceContainerInfoArray;

	public GameViewFragment()
	{
		super();
	}

	public void setResourceContainerInfoArray(ResourceContainerInfo[] resourceContainerInfoArray)
	{
		mResourceContainerInfoArray = resourceContainerInfoArray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle)
	{
		if (bundle != null)
		{
			mLastNotificationId = bundle.getInt(LAST_NOTIFICATION_ID_TAG, 0);
			Parcelable[] resources = bundle.getParcelableArray(RESOURCE_CONTAINER_INFO_ARRAY_ID_TAG);

			if(resources != null) {
				// Copied with the target array type because getParcelableArray returns
				// Parcelable[], which cannot be cast to ResourceContainerInfo[].
				mResourceContainerInfoArray = Arrays.copyOf(resources, resources.length, ResourceContainerInfo[].class);
			}

		}

		RelativeLayout relativeLayout = new RelativeLayout(getActivity());

		relativeLayout.setTag(LAYOUT_TAG);
		relativeLayout.setId(LAYOUT_ID);
		
		// With no saved array and no call to setResourceContainerInfoArray, the surface gets null.
		RSEngineSurface surface = new RSEngineSurface(getActivity(), mResourceContainerInfoArray);
		surface.setKeepScreenOn(true);
		relativeLayout.addView(surface);
		
		return relativeLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NativeInterface.onCreate(getActivity());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		NativeInterface.onStart(getActivity());
		tryToStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		NativeInterface.onStop(getActivity());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		NativeInterface.onPause(getActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		NativeInterface.onResume(getActivity());
		tryToResume();
	}

	/**
	 * Not an override: this runs only if the host calls it. Regaining focus retries the checked
	 * start and resume that onStart and onResume skip while the window is inactive.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			tryToStart();
			tryToResume();
		}
		else
		{
			NativeInterface.onFocusLost(getActivity());
		}
	}

	private boolean isWindowActive()
	{
		boolean isActive;
		try
		{
			isActive = ((MainActivityBase) getActivity()).isWindowActive();
		}
		catch (Exception e)
		{
			// Any failure, such as an activity of another type or none at all, counts as active,
			// so start and resume are not blocked.
			Log.w(TAG, "Failed to query MainActivityBase.isWindowActive(). Assuming YES.");
			isActive = true;
		}

		return isActive;
	}

	private void tryToResume()
	{
		if (isWindowActive())
		{
			NativeInterface.onResumeChecked(getActivity());

			int notificationId = 0;
			String notificationPayload = null;

			try
			{
				// the activity, its intent or the extras may be null
				Bundle extras = getActivity().getIntent().getExtras();
				// Only intents flagged as local notifications give an id; otherwise the id stays
				// 0.
				if (extras.getBoolean(RSEngineNotificationAlarmReceiver.LOCAL_NOTIFICATION_TAG, false))
				{
					notificationId = extras.getInt("id");
					notificationPayload = extras.getString("payload");
				}
			}
			catch (Exception e)
			{
				// no notification data available
			}

			// For example, if the intent carries id 7, the first resume reports it and stores 7,
			// and later resumes with that intent see 7 again and skip it. An intent without the
			// flag resets the stored id to 0 without reporting anything.
			if (mLastNotificationId != notificationId)
			{
				String type = "";

				if (notificationId != 0)
				{
					type = type + "local_notification";
				}
				mLastNotificationId = notificationId;

				if (type.isEmpty() == false)
				{
					NativeInterface.onReceivedNotification(type, notificationPayload);
				}

			}
		}
	}

	private void tryToStart()
	{
		if (isWindowActive())
		{
			NativeInterface.onStartChecked(getActivity());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		NativeInterface.onDestroy(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt(LAST_NOTIFICATION_ID_TAG, mLastNotificationId);
		outState.putParcelableArray(RESOURCE_CONTAINER_INFO_ARRAY_ID_TAG, mResourceContainerInfoArray);

		// The mutex is held only around the native save, after the Java state is written.
		NativeMutex.lock();
		NativeInterface.nativeSaveInstanceState();
		NativeMutex.unlock();
	}
}
