/*
 * A base receiver for payment-result broadcasts that copies the product id, payment way and result
 * flag into protected fields for subclasses to read after calling this method.
 */
package com.alnerix.sinomogo.pay.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnerix.sinomogo.utils.CustomerLog;

public abstract class ParentPayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// With a null intent the fields keep their values from the previous broadcast, and those
		// are what get logged.
		if (null != intent) {

			String l_str_verification = intent.getStringExtra("VERIFICATION");
			
			PRODUCT_ID = intent.getStringExtra("PRODUCT_ID");
			
			PAY_WAY = intent.getStringExtra("PAY_WAY");

			// The result flag is accepted only when VERIFICATION matches PayService's stored code;
			// otherwise it is forced to false.
			if (PayService.getInstance().verified(l_str_verification)) {

				RESULT_FLAG = intent.getBooleanExtra("RESULT_FLAG", false);

			} else {
				
				RESULT_FLAG = false;

			}
		}
		
		CustomerLog.debug("-productId:" + PRODUCT_ID + "--payWay:" + PAY_WAY + "-resultflag:" + RESULT_FLAG);
	}
	
	protected String PRODUCT_ID;
	
	protected String PAY_WAY;
	
	protected boolean RESULT_FLAG;

}
