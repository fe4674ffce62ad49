/*
 * In-app purchase calls: product queries, buying a product in a given count, restoring and
 * consuming purchases, plus hooks for resume, activity results and teardown.
 */
package com.lanmenix.RSEngine;

import android.content.Intent;

public interface IInAppPurchase 
{
	public void requestAvailableProducts(String availableProducts);	
	public void makePurchase(String productId, int count);
	public void restorePurchases();
	public void simulatorMode();
	public void onResume();
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	public void destroy();
	public void consumePurchase(String productToken);
}
