/*
 * Declares callbacks that report the results of Google Play Billing work: setup, product detail
 * lookups, purchases, acknowledgement, consumption and inventory queries. Each kind of work has a
 * success method and a failure method, and each failure method passes on the billing response code
 * and debug message.
 */
package com.lanmenix.RSEngine.GooglePlay;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener {
    void onBillingSetupFinished();
    void onBillingSetupFailed(int responseCode, String debugMessage);
    /**
     * Passes the returned details along with a separate list of product ids listed as unfetched.
     */
    void onProductDetailsResponse(List<ProductDetails> productDetails, List<String> unfetchedProductIds);
    void onProductDetailsFailed(int responseCode, String debugMessage);
    void onPurchaseSucceeded(Purchase purchase);
    /**
     * Identifies the failed product by a string, not by a Purchase object.
     */
    void onPurchaseFailed(String product, int responseCode, String debugMessage);
    void onPurchaseAcknowledged(Purchase purchase);
    void onPurchaseAcknowledgeFailed(Purchase purchase, int responseCode, String debugMessage);
    void onPurchaseConsumed(Purchase purchase);
    void onPurchaseConsumeFailed(Purchase purchase, int responseCode, String debugMessage);
    /**
     * Reports three separate purchase lists in one call.
     */
    void onInventoryResponse(List<Purchase> owned, List<Purchase> purchaseHistory, List<Purchase> possiblyActiveSubscriptions);
    void onInventoryFailed(int responseCode, String debugMessage);
}
