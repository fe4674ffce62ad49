/*
 * The payment ways that purchaseUI() joins by name into the pay-way string.
 */
package com.alnerix.sinomogo.pay.openapi;

public enum Platform {
	
	alipayclient,
	
	alipayweb,
	
	chinamobile,
	
	chinatelecom,
	
	unionpay;

}
