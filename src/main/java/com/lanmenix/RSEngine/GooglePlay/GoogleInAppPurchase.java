/*
 * Engine calls arrive through request, which moves them to the main thread. There they either run
 * or wait in heldRequests until billing setup has answered. Billing results leave through report,
 * which either runs them or holds them in heldResults until the engine is marked loaded. Each
 * listener callback converts Play objects into the engine's transaction and product types, and
 * purchaseProductId ties a purchase flow's failure back to the product that was asked for.
 */
package com.lanmenix.RSEngine.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanmenix.RSEngine.IInAppPurchase;
import com.lanmenix.RSEngine.InAppPurchaseTransaction;
import com.lanmenix.RSEngine.NativeInterfaceHelper;
import com.lanmenix.RSEngine.RSEngineInAppProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's purchase provider for Google Play. IInAppPurchase calls go to one
 * GoogleBillingManager, and its listener results go to the engine through NativeInterfaceHelper.
 * The transaction id the engine gets is the purchase's order id, the key the manager consumes by.
 * The provider is created before NativeInterface.onCreate loads the engine, so engine requests
 * wait for the first billing setup result, and results wait until the engine is loaded (its first
 * request or onResume). All state is used on the main thread only.
 */
public class GoogleInAppPurchase implements IInAppPurchase, GoogleBillingListener {
    private static final String TAG = "Google.InAppPurchase";
    private final Activity activity;
    /**
     * Engine requests made before the first billing setup answer, kept in call order.
     */
    private final List<Runnable> heldRequests = new ArrayList<>();
    /**
     * Results for the engine that arrived before it was marked loaded, kept in arrival order.
     */
    private final List<Runnable> heldResults = new ArrayList<>();
    /**
     * Set on the first setup answer, success or failure, and never cleared.
     */
    private boolean billingSetupDone = false;
    /**
     * Once true it stays true. It is set by the first engine request or by onResume.
     */
    private boolean engineLoaded = false;
    // A cancel or failure from the purchase flow may come without its product.
    private String purchaseProductId = "";
    private final GoogleBillingManager billingManager;

    public GoogleInAppPurchase(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager(activity, this);
    }

    private void request(final Runnable request) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the loaded engine makes requests.
                setEngineLoaded();
                if (billingSetupDone) {
                    request.run();
                } else {
                    // Held requests run in order from onBillingSetupFinished or
                    // onBillingSetupFailed.
                    heldRequests.add(request);
                }
            }
        });
    }

    private void report(Runnable result) {
        // Runs on the calling thread. The listener callbacks that call it arrive on the main
        // thread, as request does, so both lists are touched from one thread.
        if (engineLoaded) {
            result.run();
        } else {
            heldResults.add(result);
        }
    }

    private void setEngineLoaded() {
        engineLoaded = true;
        runAll(heldResults);
    }

    private static void runAll(List<Runnable> held) {
        // The list is copied and cleared before running. Each runnable then runs once, and
        // anything a runnable adds to the same list waits for the next flush instead of changing
        // this loop.
        List<Runnable> list = new ArrayList<>(held);
        held.clear();
        for (Runnable r : list) {
            r.run();
        }
    }

    private static InAppPurchaseTransaction transaction(Purchase purchase) {
        // The first product names the purchase. The order id fills two arguments, one of them the
        // transaction id that the engine later hands to consumePurchase.
        return new InAppPurchaseTransaction(purchase.getProducts().get(0), purchase.getOrderId(),
                purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getPurchaseTime());
    }

    //
    // IInAppPurchase: called by the engine through NativeInterface
    //
    @Override
    public void requestAvailableProducts(final String availableProducts) {
        request(new Runnable() {
            public void run() {
                // The engine lists the ids separated by ";".
                List<String> productIds = new ArrayList<>();
                if (availableProducts != null) {
                    // Example: "gold;;gems;" gives gold and gems, because empty parts are dropped.
                    for (String productId : availableProducts.split(";")) {
                        if (!productId.isEmpty()) {
                            productIds.add(productId);
                        }
                    }
                }
                if (productIds.isEmpty()) {
                    // Sent directly rather than through report, since request has already marked
                    // the engine loaded.
                    NativeInterfaceHelper.onAvailableProductsFailed("no_products", "No product ids were requested");
                    return;
                }
                billingManager.queryProductDetails(productIds, BillingClient.ProductType.INAPP);
            }
        });
    }

    /** Play sells one item per flow, so count is not used. */
    @Override
    public void makePurchase(final String productId, int count) {
        request(new Runnable() {
            public void run() {
                // Kept for onPurchaseFailed, which may receive an empty product.
                purchaseProductId = productId;
                billingManager.purchase(activity, productId);
            }
        });
    }

    @Override
    public void restorePurchases() {
        request(new Runnable() {
            public void run() {
                billingManager.queryInventory();
            }
        });
    }

    @Override
    public void consumePurchase(final String transactionId) {
        request(new Runnable() {
            public void run() {
                billingManager.confirmProductConsumption(transactionId);
            }
        });
    }

    @Override
    public void simulatorMode() {
        Log.i(TAG, "No simulator for Google Play");
    }

    /** Called through NativeInterface.onResumeChecked, after the engine is loaded. */
    @Override
    public void onResume() {
        setEngineLoaded();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code, because this provider uses no activity results.
        return false;
    }

    @Override
    public void destroy() {
        billingManager.endConnection();
    }

    //
    // GoogleBillingListener: called by the manager on the main thread
    //
    @Override
    public void onBillingSetupFinished() {
        // Runs every engine request that waited for setup.
        billingSetupDone = true;
        runAll(heldRequests);
    }

    /** Held requests then get the manager's own "not ready" answers. */
    @Override
    public void onBillingSetupFailed(int responseCode, String debugMessage) {
        Log.e(TAG, "Billing setup failed: " + responseCode + " " + debugMessage);
        // Still marked done, so waiting and later requests run against the manager instead of
        // waiting forever.
        billingSetupDone = true;
        runAll(heldRequests);
    }

    @Override
    public void onProductDetailsResponse(List<ProductDetails> productDetails, final List<String> unfetchedProductIds) {
        final List<RSEngineInAppProductInfo> products = new ArrayList<>();
        for (ProductDetails details : productDetails) {
            // The offer is null for a product with no one-time offer; such a product gets an empty
            // price text and a price of 0. Prices come in micros, so 1990000 becomes 1.99.
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            products.add(new RSEngineInAppProductInfo(details.getProductId(), details.getTitle(), details.getDescription(),
                    offer != null ? offer.getFormattedPrice() : "", offer != null ? offer.getPriceAmountMicros() / 1000000f : 0));
        }
        report(new Runnable() {
            public void run() {
                NativeInterfaceHelper.onAvailableProductsFinished(products, unfetchedProductIds);
            }
        });
    }

    @Override
    public void onProductDetailsFailed(final int responseCode, final String debugMessage) {
        report(new Runnable() {
            public void run() {
                NativeInterfaceHelper.onAvailableProductsFailed(String.valueOf(responseCode), debugMessage);
            }
        });
    }

    @Override
    public void onPurchaseSucceeded(final Purchase purchase) {
        // The manager also forwards pending purchases; Play reports them again once paid.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "Purchase pending: " + purchase.getOrderId());
            return;
        }
        report(new Runnable() {
            public void run() {
                NativeInterfaceHelper.onPurchaseSucceded(transaction(purchase));
            }
        });
    }

    @Override
    public void onPurchaseFailed(String product, final int responseCode, final String debugMessage) {
        // Example: a cancel that arrives with product "" is reported under the id last passed to
        // makePurchase.
        final String productId = product.isEmpty() ? purchaseProductId : product;
        report(new Runnable() {
            public void run() {
                // A user cancel goes to onPurchaseCancelled. Every other code goes to
                // onPurchaseFailed with the debug message.
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    NativeInterfaceHelper.onPurchaseCancelled(productId);
                } else {
                    NativeInterfaceHelper.onPurchaseFailed(productId, debugMessage);
                }
            }
        });
    }

    @Override
    public void onPurchaseAcknowledged(final Purchase purchase) {
        // An acknowledged purchase is reported to the engine exactly like a consumed one.
        onPurchaseConsumed(purchase);
    }

    @Override
    public void onPurchaseAcknowledgeFailed(Purchase purchase, int responseCode, String debugMessage) {
        // An acknowledge failure is reported exactly like a consume failure.
        onPurchaseConsumeFailed(purchase, responseCode, debugMessage);
    }

    @Override
    public void onPurchaseConsumed(final Purchase purchase) {
        report(new Runnable() {
            public void run() {
                NativeInterfaceHelper.onPurchaseConsumed(transaction(purchase));
            }
        });
    }

    @Override
    public void onPurchaseConsumeFailed(final Purchase purchase, int responseCode, final String debugMessage) {
        report(new Runnable() {
            public void run() {
                // The engine hears of a failed consume as a failed purchase of the purchase's
                // first product.
                NativeInterfaceHelper.onPurchaseFailed(purchase.getProducts().get(0), debugMessage);
            }
        });
    }

    /** The manager hands over purchased subscriptions, purchased in-app items and pending purchases. */
    @Override
    public void onInventoryResponse(List<Purchase> owned, List<Purchase> purchaseHistory, List<Purchase> possiblyActiveSubscriptions) {
        final List<InAppPurchaseTransaction> inventory = new ArrayList<>();
        // Owned purchases come first, then the purchase history, all in one list.
        for (Purchase purchase : owned) {
            inventory.add(transaction(purchase));
        }
        for (Purchase purchase : purchaseHistory) {
            inventory.add(transaction(purchase));
        }
        report(new Runnable() {
            public void run() {
                NativeInterfaceHelper.onInventoryRestored(inventory);
            }
        });
    }

    @Override
    public void onInventoryFailed(int responseCode, final String debugMessage) {
        report(new Runnable() {
            public void run() {
                // Only the debug message reaches the engine; the response code is not passed on.
                NativeInterfaceHelper.onRestoreInventoryFailed(debugMessage);
            }
        });
    }
}
