/*
 * A plain holder filled by GoogleInAppPurchase. price is in currency units and formattedPrice is
 * the store's display text; without a one-time offer they are 0 and empty.
 */
package com.lanmenix.RSEngine;

/**
 * One product of the store as the engine receives it in nativeAvailableProductsFinished.
 */
public class RSEngineInAppProductInfo {
	public String productId;
	public String title;
	public String description;
	public String formattedPrice;
	public float price;

	public RSEngineInAppProductInfo(String productId, String title, String description, String formattedPrice, float price) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.formattedPrice = formattedPrice;
		this.price = price;
	}
}
