/*
 * A retained fragment that runs resource preparation by exchanging local broadcasts built by
 * ResourceWizardHelper and reports the outcome to its activity, which must implement
 * IResourceWizardListener. onCreate registers the receiver on the application context and
 * onDestroy unregisters it. onStart calls PrepareResources, which, unless work is flagged,
 * broadcasts a finished, successful result that comes back to onBroadcastReceived. An unfinished
 * result starts PrepareResources again; a finished one asks the subclass for the container list on
 * success and passes it to the listener. Failed results are sent on through
 * PrepareResourcesHelper.
 */
package com.lanmenix.RSEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class ResourceWizardBase extends Fragment {

	/**
	 * Implemented by the host activity; getActivity() is cast to it when starting and when
	 * delivering the result.
	 */
	public interface IResourceWizardListener {
		public void OnResourceWizardStarted();
		public void OnResourceWizardFinished(boolean isSuccessful, ResourceContainerInfo[] resourceContainerInfoList);
	}
	
	public static String FRAGMENT_TAG = "com.lanmenix.RSEngine.ResourceWizardBase";

	// The Broadcast receiver of messages from the service
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // We have received some data from the service.  Let's process it and
			// provide the feedback.
            onBroadcastReceived(context, intent);
		}
	};
	

	/**
	 * Application context, so broadcast registration does not depend on an activity instance.
	 */
	protected Context mApplicationContext;
	
	private boolean mWorking;
	protected boolean isWorking() {
		return mWorking;
	}
	/**
	 * The listener is told before the flag is set; with no activity it is skipped, and an activity
	 * that does not implement the interface makes the cast throw.
	 */
	protected void startWorking() {
		IResourceWizardListener resourceWizardListener = (IResourceWizardListener)getActivity();
		if(resourceWizardListener != null)
			resourceWizardListener.OnResourceWizardStarted();
		mWorking = true;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A retained fragment is not destroyed and recreated on configuration change, so the
		// receiver stays registered across rotation.
		setRetainInstance(true);
		
		mApplicationContext = getActivity().getApplicationContext();
		
		mWorking = false;
		
		LocalBroadcastManager.getInstance(mApplicationContext).registerReceiver(mMessageReceiver, new IntentFilter(ResourceWizardHelper.BROADCAST_INTENT_FILTER));
	}
	
	@Override
	public void onDestroy() {
		// Must use the same LocalBroadcastManager instance that registered it in onCreate.
		LocalBroadcastManager.getInstance(mApplicationContext).unregisterReceiver(mMessageReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Called only for a finished, successful result.
	 */
	abstract protected ResourceContainerInfo[] getResourceContainerInfoList(Context context);
	
	/**
	 * Does nothing while work is flagged; otherwise LocalBroadcastManager delivers the broadcast
	 * asynchronously on the main thread, so onBroadcastReceived runs later.
	 */
	public void PrepareResources() {
		if(!isWorking()) {
			new ResourceWizardHelper(mApplicationContext).finishEntireProcess().send();
		}
	}
	
	protected void onBroadcastReceived(Context context, Intent intent) {
		// Intents without the result bundle are ignored and do not clear the working flag.
		Bundle operationResultBundle = intent.getBundleExtra(ResourceWizardHelper.OPERATION_RESULT_BUNDLE_EXTRA);
        if (operationResultBundle != null) {
        	mWorking = false;
        	
        	boolean wasFinished = operationResultBundle.getBoolean(ResourceWizardHelper.OR_WAS_FINISHED_ID);
        	boolean wasSuccessful = operationResultBundle.getBoolean(ResourceWizardHelper.OR_WAS_SUCCESSFUL_ID);
        	String errorReason = operationResultBundle.getString(ResourceWizardHelper.OR_ERROR_REASON_ID);
        	
        	// A finished stage that is not final starts the next round.
        	if(!wasFinished) {
        		PrepareResources();
			} else {
				if(errorReason == null)
					errorReason = wasSuccessful ? "Resources were prepared successfully" : "Resources were not prepared";
				
				ResourceContainerInfo[] resInfo = null;
				try {
					if(wasSuccessful)
						resInfo = getResourceContainerInfoList(context);
					// A missing or non-implementing activity throws here and is handled as a
					// failure. Example: no activity, so the reason becomes "Resources were
					// prepared successfully/Failed to deliver result to the listener" and a
					// failure is sent.
					IResourceWizardListener resourceWizardListener = (IResourceWizardListener)getActivity();
					resourceWizardListener.OnResourceWizardFinished(wasSuccessful, resInfo);
				} catch(Exception e) {
					e.printStackTrace();
					errorReason += "/Failed to deliver result to the listener";
					wasSuccessful = false;
				}
				// Sent after a failed result, or a successful one that the listener did not take.
				if(!wasSuccessful)
					new PrepareResourcesHelper(context).setFailed(errorReason).send();
			}
        }
	}

	/**
	 * Runs on every start, so each return to the foreground prepares again unless work is flagged.
	 */
	@Override
	public void onStart() {
		super.onStart();
		PrepareResources();
	}
}
