/*
 * Forwards install-tracking events to FiksuTrackingManager using the activity stored in onCreate.
 * Event numbers from callers are checked and mapped to the library's enum values; numbers out of
 * range are logged and dropped. Exceptions thrown by the library in the upload and client-id calls
 * are caught and printed, not passed on. The library is initialized only once per instance, in the
 * first onCreate.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;

public class RSUtilsFiksu implements IRSUtilsManagedService {
	private static final String TAG = "RSUtilsFiksu";
	
	Activity mRefActivity; 
	/**
	 * Guards initialization, so later onCreate calls only update the stored activity.
	 */
	boolean mInitialized = false;
	
	public void uploadRegistration(int event) {

		// Only 1 to 3 are accepted; for example, 2 maps to EVENT2, while 0 or 4 is logged and
		// ignored.
		if (event!=1 && event!=2 && event!=3) {
			Log.e(TAG, String.format("uploadRegistration: Invalid event number %d", event));
			return;
		}
		
		try {
			FiksuTrackingManager.RegistrationEvent registrationEvent;
			switch (event) {
			case 1:
				registrationEvent = FiksuTrackingManager.RegistrationEvent.EVENT1;
				break;
			case 2:
				registrationEvent = FiksuTrackingManager.RegistrationEvent.EVENT2;
				break;
			case 3:
			// Merging default with case 3 means the variable is assigned on every path, which Java
			// requires before it is used below.
			default:
				registrationEvent = FiksuTrackingManager.RegistrationEvent.EVENT3;
				break;
			}

			FiksuTrackingManager.uploadRegistration(mRefActivity, registrationEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadPurchase(int event, double price, String currency) {

		// Only 1 to 5 are accepted; for example, 4 maps to EVENT4.
		if (event!=1 && event!=2 && event!=3 && event!=4 && event!=5) {
			Log.e(TAG, String.format("uploadPurchase: Invalid event number %d", event));
			return;
		}
		
		try {
			FiksuTrackingManager.PurchaseEvent purchaseEvent;
			switch (event) {
			case 1:
				purchaseEvent = FiksuTrackingManager.PurchaseEvent.EVENT1;
				break;
			case 2:
				purchaseEvent = FiksuTrackingManager.PurchaseEvent.EVENT2;
				break;
			case 3:
				purchaseEvent = FiksuTrackingManager.PurchaseEvent.EVENT3;
				break;
			case 4:
				purchaseEvent = FiksuTrackingManager.PurchaseEvent.EVENT4;
				break;
			case 5:
			default:
				purchaseEvent = FiksuTrackingManager.PurchaseEvent.EVENT5;
				break;
			}

			// Price and currency are passed to the library unchanged.
			FiksuTrackingManager.uploadPurchase(mRefActivity, purchaseEvent, price, currency);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadCustom() {
		try {
			FiksuTrackingManager.uploadCustomEvent(mRefActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setClientId(String clientId) {

		try {
			FiksuTrackingManager.setClientId(mRefActivity, clientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onCreate(Activity activity) {
		mRefActivity = activity;
		if (!mInitialized) {
			mInitialized = true;
			// Initialization uses the Application rather than the activity.
			FiksuTrackingManager.initialize(mRefActivity.getApplication());			
		}
	}

	@Override
	public void onStart(Activity activity) {
	
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {
	
	}

	@Override
	public void onDestroy(Activity activity) {
		mRefActivity = null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	
}
