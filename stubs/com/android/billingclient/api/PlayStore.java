package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play store behind the billing library (not part of the real library): it
 * knows no product and no payment unless a test gives them, keeps the purchases owned on this
 * device, and records what the billing client received. Only a test's own payFor call makes a
 * purchase flow end paid.
 */
public final class PlayStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final Set<String> paid = new HashSet<>();
    static final List<Purchase> owned = new ArrayList<>();
    /**
     * reset() leaves this counter as it is, so order ids and tokens keep rising across tests.
     */
    static int orders = 0;
    /** What the billing client was asked, one line per call, e.g. "launchBillingFlow coins". */
    public static final List<String> received = new ArrayList<>();

    private PlayStore() {
    }

    /** Lists a product in the store; productType is BillingClient.ProductType.INAPP or SUBS. */
    public static void addProduct(String productId, String productType, String title, String description,
                                  String formattedPrice, long priceAmountMicros) {
        products.put(productId, new ProductDetails(productId, productType, title, description,
                formattedPrice, priceAmountMicros));
    }

    /** The user pays for the next purchase flow of this product. */
    public static void payFor(String productId) {
        paid.add(productId);
    }

    public static void reset() {
        products.clear();
        paid.clear();
        owned.clear();
        received.clear();
    }
}
