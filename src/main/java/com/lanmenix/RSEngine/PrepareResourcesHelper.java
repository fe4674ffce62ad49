/*
 * A sender makes one helper per message, sets one or more parts and calls send. A receiver tests
 * each part with the static getters, which return null for a part that was not set.
 * DefaultResourceWizard sends an erasing notice before it erases and an unpacking fraction after
 * each entry.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Builds one status intent for the prepare-resources screen. One intent may carry an unpacking
 * progress, a failure and an erasing progress bundle; send() broadcasts it locally.
 */
public class PrepareResourcesHelper {

	/**
	 * The action that both the intent and the screen's IntentFilter use. The class name keeps it
	 * apart from other local broadcasts.
	 */
	public static String BROADCAST_INTENT_FILTER = PrepareResourcesHelper.class.getName() + "-BROADCAST";
	public static String UNPACKING_PROGRESS_BUNDLE_EXTRA = "UNPACKING_PROGRESS_BUNDLE_EXTRA";
	public static String FAILED_BUNDLE_EXTRA = "FAILED_BUNDLE_EXTRA";
	public static String ERASING_PROGRESS_BUNDLE_EXTRA = "ERASING_PROGRESS_BUNDLE_EXTRA";
	/**
	 * Keys inside the bundles: the progress float, the failure reason string and the erased folder
	 * path.
	 */
	public static String UP_PROGRESS_ID = "UP_PROGRESS_ID";
	public static String F_ERROR_REASON_ID = "F_ERROR_REASON_ID";
	public static String EP_DIRECTORY_ID = "EP_DIRECTORY_ID";

	private Context mContext;

	/**
	 * One intent per helper, filled by the setters. Calling send again resends the same extras.
	 */
	private Intent mIntent = new Intent(BROADCAST_INTENT_FILTER);

	public PrepareResourcesHelper(Context context) {
		mContext = context;
	}

	/**
	 * progress is a fraction from 0 to 1.
	 */
	public PrepareResourcesHelper setUnpackingProgress(float progress) {
		Bundle bundle = new Bundle();
		bundle.putFloat(UP_PROGRESS_ID, progress);
		// Each setter replaces any earlier bundle under its key, so the last call wins.
		mIntent.putExtra(UNPACKING_PROGRESS_BUNDLE_EXTRA, bundle);
		return this;
	}

	/**
	 * A null reason makes the screen show its failure text alone.
	 */
	public PrepareResourcesHelper setFailed(String errorReason) {
		Bundle bundle = new Bundle();
		bundle.putString(F_ERROR_REASON_ID, errorReason);
		mIntent.putExtra(FAILED_BUNDLE_EXTRA, bundle);
		return this;
	}

	public PrepareResourcesHelper setErasingProgress(String directory) {
		Bundle bundle = new Bundle();
		bundle.putString(EP_DIRECTORY_ID, directory);
		mIntent.putExtra(ERASING_PROGRESS_BUNDLE_EXTRA, bundle);
		return this;
	}

	public void send() {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
	}

	public static Bundle getUnpackingProgressBundle(Intent intent) {
		return intent.getBundleExtra(UNPACKING_PROGRESS_BUNDLE_EXTRA);
	}

	public static Bundle getFailedBundle(Intent intent) {
		return intent.getBundleExtra(FAILED_BUNDLE_EXTRA);
	}

	public static Bundle getErasingProgressBundle(Intent intent) {
		return intent.getBundleExtra(ERASING_PROGRESS_BUNDLE_EXTRA);
	}
}
