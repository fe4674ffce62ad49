/*
 * Builds and sends the local broadcasts that ResourceWizardBase receives. Each builder method
 * replaces mIntent with a new intent on the BROADCAST_INTENT_FILTER action carrying a result
 * bundle, and returns this so send() can be chained. The three results are: finished with an error
 * reason, a stage finished but the process not, and the whole process finished successfully.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ResourceWizardHelper {

	/**
	 * Action string built from the class name and shared by sender and receiver.
	 */
	public static String BROADCAST_INTENT_FILTER = ResourceWizardHelper.class.getName() + "-BROADCAST"; 
	public static String OPERATION_RESULT_BUNDLE_EXTRA = "OPERATION_RESULT_BUNDLE_EXTRA";
	public static String OR_WAS_FINISHED_ID = "OR_WAS_FINISHED_ID";
	public static String OR_WAS_SUCCESSFUL_ID = "OR_WAS_SUCCESSFUL_ID";
	public static String OR_ERROR_REASON_ID = "OR_ERROR_REASON_ID";

	private Context mContext;
	
	/**
	 * Null until a builder method runs; each builder call replaces it.
	 */
	Intent mIntent;
	
	public ResourceWizardHelper(Context context) {
		mContext = context;
		mIntent = null;
	}
	
	public ResourceWizardHelper finishWithError(String errorReason) {
		mIntent = new Intent(BROADCAST_INTENT_FILTER); 
		Bundle bundle = new Bundle();
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_FINISHED_ID, true);
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_SUCCESSFUL_ID, false);
		bundle.putString(ResourceWizardHelper.OR_ERROR_REASON_ID, errorReason);
		mIntent.putExtra(ResourceWizardHelper.OPERATION_RESULT_BUNDLE_EXTRA, bundle);
		return this;
	}
	
	public ResourceWizardHelper finishStage() {
		mIntent = new Intent(BROADCAST_INTENT_FILTER); 
		Bundle bundle = new Bundle();
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_FINISHED_ID, false);
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_SUCCESSFUL_ID, true);
		mIntent.putExtra(ResourceWizardHelper.OPERATION_RESULT_BUNDLE_EXTRA, bundle);
		return this;
	}
	
	public ResourceWizardHelper finishEntireProcess() {
		mIntent = new Intent(BROADCAST_INTENT_FILTER); 
		Bundle bundle = new Bundle();
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_FINISHED_ID, true);
		bundle.putBoolean(ResourceWizardHelper.OR_WAS_SUCCESSFUL_ID, true);
		mIntent.putExtra(ResourceWizardHelper.OPERATION_RESULT_BUNDLE_EXTRA, bundle);
		return this;
	}

	/**
	 * LocalBroadcastManager delivers only to receivers registered in this process.
	 */
	public void send() {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
	}

	/**
	 * Returns the last intent built, or null if no builder method has run.
	 */
	public Intent getIntent() {
		return mIntent;
	}
}
