package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing library's BillingClient: it serves the PlayStore stand-in, records
 * each call in PlayStore.received and delivers every callback on the main thread, as the real
 * client does. A purchase flow ends USER_CANCELED unless a test paid for the product.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build() succeeds without this call or a listener, whereas
         * the library's build() throws IllegalArgumentException when pending purchases were not
         * enabled or no listener was set.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup here always finishes OK on the next main-loop turn, and onBillingServiceDisconnected
     * is never called, while the library can report a failed setup and later disconnects.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        PlayStore.received.add("startConnection");
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        PlayStore.received.add("endConnection");
        ready = false;
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            asked.add(p.productId);
            ProductDetails d = PlayStore.products.get(p.productId);
            if (d != null && d.getProductType().equals(p.productType) && !found.contains(d)) found.add(d);
        }
        PlayStore.received.add("queryProductDetails " + asked);
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : notReady();
        List<ProductDetails> answer = ready ? found : Collections.emptyList();
        main.post(() -> l.onProductDetailsResponse(result, answer));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : PlayStore.owned) {
            if (PlayStore.products.get(p.getProducts().get(0)).getProductType().equals(params.productType)) found.add(p);
        }
        PlayStore.received.add("queryPurchases " + params.productType);
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : notReady();
        List<Purchase> answer = ready ? found : Collections.emptyList();
        main.post(() -> l.onQueryPurchasesResponse(result, answer));
    }

    /** Returns OK when the flow is shown; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and any offer token are ignored and no purchase screen is shown; only
        // PlayStore.paid decides the outcome.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        PlayStore.received.add("launchBillingFlow " + productId);
        if (!ready) return notReady();
        if (!PlayStore.products.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
        }
        if (PlayStore.paid.remove(productId)) {
            int n = ++PlayStore.orders;
            Purchase purchase = new Purchase("GPA.0000-" + n, productId, "token-" + n, System.currentTimeMillis());
            PlayStore.owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase ownedPurchase(String purchaseToken) {
        for (Purchase p : PlayStore.owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) return p;
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        PlayStore.received.add("consume " + params.purchaseToken);
        Purchase p = ownedPurchase(params.purchaseToken);
        BillingResult result = !ready ? notReady() : p == null
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
        if (ready && p != null) PlayStore.owned.remove(p);
        main.post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        PlayStore.received.add("acknowledge " + params.purchaseToken);
        Purchase p = ownedPurchase(params.purchaseToken);
        BillingResult result = !ready ? notReady() : p == null
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
        if (ready && p != null) p.acknowledged = true;
        main.post(() -> l.onAcknowledgePurchaseResponse(result));
    }
}
