/*
 * Wraps the Play Billing client for the app. It opens the service connection and reconnects after
 * any disconnect, fetches product details into a cache, and launches purchase flows. Every outcome
 * is reported through a GoogleBillingListener. Purchases from a finished flow or an inventory
 * query are parked in a map keyed by order ID until the caller confirms or cancels them, and
 * confirming uses the cached product type to choose between acknowledging and consuming. The query
 * and purchase methods first check that the client is ready; when it is not, they report
 * SERVICE_DISCONNECTED and start a reconnect instead of waiting, and purchase can only launch once
 * queryProductDetails has cached that product's details.
 */
package com.lanmenix.RSEngine.GooglePlay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the BillingClient's purchases listener in initialize, so onPurchasesUpdated
 * receives the result of every flow launched through this client.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingManager";
    private final Context context;
    /**
     * Built once in initialize and set to null by endConnection only when the client was ready.
     * The other methods call it directly and expect it to be non-null, so after endConnection has
     * cleared it the instance is not meant to be used again.
     */
    private BillingClient billingClient;
    /**
     * May be null; each place that notifies it checks for null first.
     */
    private final GoogleBillingListener listener;
    /**
     * True only between a successful setup callback and the next disconnect, failed setup or
     * endConnection. The other methods decide readiness with billingClient.isReady, not with this
     * flag.
     */
    private boolean initStatus = false;
    /**
     * Product ID to its latest ProductDetails. It is filled only by successful queryProductDetails
     * responses and never cleared, so an entry stays until a newer query for the same ID
     * overwrites it.
     */
    private final Map<String, ProductDetails> productDetailsCache;
    /**
     * Order ID to Purchase for purchases awaiting confirmProductConsumption or
     * cancelProductConsumption. It is filled by handlePurchase and by both inventory queries, and
     * a repeated order ID replaces the earlier entry.
     */
    private final Map<String, Purchase> purchasesForConsumption;

    /**
     * The maps are created before initialize runs. Setup finishes asynchronously, so callers learn
     * that the client is ready through onBillingSetupFinished or GetInitStatus, not from the
     * constructor returning.
     */
    public GoogleBillingManager(Context context, GoogleBillingListener listener) {
        Log.i(TAG, "Creating GoogleBillingManager instance");
        this.context = context;
        this.listener = listener;
        this.productDetailsCache = new HashMap<>();
        this.purchasesForConsumption = new HashMap<>();
        initialize();
    }

    /**
     * Reflects the last setup or disconnect callback, so it reads false until the asynchronous
     * setup has reported OK.
     */
    public boolean GetInitStatus(){
        return initStatus;
    }

    /**
     * Pending purchases are enabled for one-time products, so purchases can arrive in the PENDING
     * state; the inventory queries park those alongside completed ones.
     */
    private void initialize() {
        Log.d(TAG, "Initializing BillingClient");
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        connectToPlayBillingService();
    }

    /**
     * Does nothing when the client is already ready; otherwise it starts an asynchronous
     * connection whose result arrives in the callbacks below. Several public methods call this
     * when they find the client not ready, so it can be called again before an earlier attempt has
     * reported back.
     */
    public void connectToPlayBillingService() {
        Log.d(TAG, "Connecting to Google Play Billing service, current ready state: " + billingClient.isReady());
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(TAG, String.format("Billing setup finished - Response code: %d, Message: %s", 
                          responseCode, debugMessage));
                    
                    // Only OK counts as success. Any other code clears initStatus and goes to
                    // onBillingSetupFailed with the code and debug message, and no retry is made
                    // from this branch.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        initStatus = true;
                        Log.d(TAG, "Billing client setup successful");
                        if (listener != null) {
                            listener.onBillingSetupFinished();
                        }
                    } else {
                        initStatus = false;
                        Log.e(TAG, "Billing client setup failed: " + debugMessage);
                        if (listener != null) {
                            listener.onBillingSetupFailed(responseCode, debugMessage);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    initStatus = false;
                    Log.w(TAG, "Billing service disconnected. Attempting to reconnect...");
                    connectToPlayBillingService(); // Try to reconnect
                }
            });
        } else {
            Log.d(TAG, "BillingClient is already connected and ready");
        }
    }

    /**
     * Both arguments go into every Product entry, so all IDs in one call must share one type,
     * INAPP or SUBS. Results land in productDetailsCache, and the listener receives the details
     * found plus the requested IDs the store did not return.
     */
    public void queryProductDetails(List<String> productIds, String productType) {
        Log.d(TAG, String.format("Querying %d product details of type %s: %s", 
              productIds.size(), 
              productType,
              productIds.toString()));
        
        // When the client is not ready, the failure is reported at once with SERVICE_DISCONNECTED and a
        // reconnect is started. The query is not queued, so the caller has to ask again after
        // setup finishes.
        if (!billingClient.isReady()) {
            Log.e(TAG, "Billing client not ready when attempting to query product details");
            if (listener != null) {
                listener.onProductDetailsFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready");
            }
            connectToPlayBillingService();
            // Returning here means nothing is cached and no onProductDetailsResponse follows for
            // this call.
            return;
        }

        // One Product entry per requested ID, each tagged with the single productType passed in.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        Log.d(TAG, "Executing queryProductDetailsAsync for " + productIds.size() + " products");
        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(TAG, String.format("Product details response - Code: %d, Message: %s, Products found: %d", 
                              responseCode, 
                              debugMessage,
                              productDetailsList.size()));

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Starts as a copy of the request and loses each ID that comes back.
                            // For example, a request for A, B and C answered with A and C leaves
                            // [B]. remove takes out only the first occurrence, so an ID requested
                            // twice and returned once stays listed once.
                            List<String> invalidProductIds = new ArrayList<>(productIds);
                            
                            for (ProductDetails productDetails : productDetailsList) {
                                String productId = productDetails.getProductId();
                                // Overwrites any earlier details for the same ID, so the cache
                                // holds the most recent response for each product.
                                productDetailsCache.put(productId, productDetails);
                                invalidProductIds.remove(productId);
                                
                                Log.d(TAG, String.format("Product found - ID: %s, Title: %s, Type: %s", 
                                      productId,
                                      productDetails.getTitle(),
                                      productDetails.getProductType()));
                            }

                            if (!invalidProductIds.isEmpty()) {
                                Log.w(TAG, "Invalid/not found products: " + invalidProductIds.toString());
                            }
                            
                            if (listener != null) {
                                // An OK response that finds nothing gives an empty
                                // productDetailsList and an invalidProductIds list equal to the
                                // request.
                                listener.onProductDetailsResponse(productDetailsList, invalidProductIds);
                            }
                        } else {
                            // On a failed query the cache is left exactly as it was.
                            Log.e(TAG, "Product details query failed: " + debugMessage);
                            if (listener != null) {
                                listener.onProductDetailsFailed(responseCode, debugMessage);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Re-fetches every cached product, split into two groups so each group goes through
     * queryProductDetails with a matching type.
     */
    public void queryCachedProductDetails() {

        if (!billingClient.isReady()) {
            Log.e(TAG, "Billing client not ready when attempting to query product details");
            if (listener != null) {
                listener.onProductDetailsFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready");
            }
            connectToPlayBillingService();
            return;
        }


        List<String> inAppProductIds = new ArrayList<>();
        List<String> subsProductIds = new ArrayList<>();

        Iterator<String> iterator = productDetailsCache.keySet().iterator();

        while(iterator.hasNext()){
            String key = iterator.next();
            ProductDetails details= productDetailsCache.get(key);
            // Subscriptions are told apart from in-app products only by whether subscription offer
            // details are present, not by getProductType.
            if(details.getSubscriptionOfferDetails()!=null){
                subsProductIds.add(key);
            }else {
                inAppProductIds.add(key);
            }
        }

        // Two separate asynchronous queries, each reporting through its own listener callback.
        // With an empty cache both calls still run with empty lists.
        queryProductDetails(inAppProductIds, BillingClient.ProductType.INAPP);
        queryProductDetails(subsProductIds, BillingClient.ProductType.SUBS);
    }

    /**
     * Fetches subscription and in-app purchases in two asynchronous queries and combines them into
     * one onInventoryResponse once both have answered. Purchased and pending purchases are also
     * put into purchasesForConsumption so they can be confirmed later; purchases in any other
     * state are dropped.
     */
    public void queryInventory() {
        Log.d(TAG, "Querying user inventory");
        
        if (!billingClient.isReady()) {
            Log.e(TAG, "Billing client not ready when attempting to query inventory");
            if (listener != null) {
                listener.onInventoryFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready");
            }
            connectToPlayBillingService();
            return;
        }

        QueryPurchasesParams subPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        QueryPurchasesParams inAppPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // One-element arrays act as mutable holders because the anonymous listeners can only
        // capture effectively final locals. queryCounter counts finished queries so that the
        // combined response is sent only after the second one.
        final int[] queryCounter = {0};
        final List<Purchase>[] purchasedSubscriptions = new List[]{new ArrayList<>()};
        final List<Purchase>[] purchasedInApps = new List[]{new ArrayList<>()};
        // Pending purchases of both types share this one list.
        final List<Purchase>[] pendingPurchases = new List[]{new ArrayList<>()};

        Log.d(TAG, "Querying subscription purchases");
        // The two queries are sent back to back without waiting, so their callbacks may arrive in
        // either order.
        billingClient.queryPurchasesAsync(subPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, String.format("Subscription purchases query - Code: %d, Message: %s, Purchases: %d", 
                      responseCode, 
                      debugMessage,
                      purchases.size()));

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    int purchasedCount = 0;
                    int pendingCount = 0;
                    
                    for (Purchase purchase : purchases) {
                        String orderID = purchase.getOrderId();
                        List<String> products = purchase.getProducts();
                        int purchaseState = purchase.getPurchaseState();
                        
                        Log.d(TAG, String.format("Found subscription - Products: %s, State: %d, OrderID: %s", 
                              products.toString(), 
                              purchaseState,
                              orderID));
                        
                        // Only PURCHASED and PENDING purchases are kept; any other state is logged
                        // and skipped.
                        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                            purchasedSubscriptions[0].add(purchase);
                            purchasesForConsumption.put(purchase.getOrderId(), purchase);
                            purchasedCount++;
                        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                            pendingPurchases[0].add(purchase);
                            purchasesForConsumption.put(purchase.getOrderId(), purchase);
                            pendingCount++;
                        }
                    }
                    
                    Log.d(TAG, "Subscription query successful. Found " + purchasedCount + 
                          " purchased subscriptions and " + pendingCount + " pending subscriptions");
                } else {
                    Log.e(TAG, "Subscription query failed: " + debugMessage);
                    // With a listener present, a failure sends onInventoryFailed and returns
                    // before the counter moves, so this call sends no onInventoryResponse. Without
                    // a listener the counter still advances.
                    if (listener != null) {
                        listener.onInventoryFailed(responseCode, debugMessage);
                        return;
                    }
                }
                
                // Whichever callback finishes second sees the counter reach 2 and sends the
                // combined lists. For example, subscriptions answer first (counter 1, nothing
                // sent), then in-app answers (counter 2, response sent).
                queryCounter[0]++;
                if (queryCounter[0] == 2 && listener != null) {
                    listener.onInventoryResponse(
                            purchasedSubscriptions[0],
                            purchasedInApps[0],
                            pendingPurchases[0]
                    );
                }
            }
        });

        Log.d(TAG, "Querying in-app purchases");
        billingClient.queryPurchasesAsync(inAppPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, String.format("In-app purchases query - Code: %d, Message: %s, Purchases: %d", 
                      responseCode, 
                      debugMessage,
                      purchases.size()));

                // Mirrors the subscription callback, except that purchased items go into
                // purchasedInApps.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    int purchasedCount = 0;
                    int pendingCount = 0;
                    
                    for (Purchase purchase : purchases) {
                        String orderID = purchase.getOrderId();
                        List<String> products = purchase.getProducts();
                        int purchaseState = purchase.getPurchaseState();
                        
                        Log.d(TAG, String.format("Found in-app purchase - Products: %s, State: %d, OrderID: %s", 
                              products.toString(), 
                              purchaseState,
                              orderID));
                        
                        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                            purchasedInApps[0].add(purchase);
                            purchasesForConsumption.put(purchase.getOrderId(), purchase);
                            purchasedCount++;
                        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                            pendingPurchases[0].add(purchase);
                            purchasesForConsumption.put(purchase.getOrderId(), purchase);
                            pendingCount++;
                        }
                    }
                    
                    Log.d(TAG, "In-app products query successful. Found " + purchasedCount + 
                          " purchased in-app products and " + pendingCount + " pending in-app purchases");
                } else {
                    Log.e(TAG, "In-app products query failed: " + debugMessage);
                    if (listener != null) {
                        listener.onInventoryFailed(responseCode, debugMessage);
                        return;
                    }
                }
                
                queryCounter[0]++;
                if (queryCounter[0] == 2 && listener != null) {
                    listener.onInventoryResponse(
                            purchasedSubscriptions[0],
                            purchasedInApps[0],
                            pendingPurchases[0]
                    );
                }
            }
        });
    }
    
    /**
     * Reads only the cache, so an ID that queryProductDetails never fetched returns the literal
     * string unknown rather than null.
     */
    public String getProductType(String productId) {
        ProductDetails details = productDetailsCache.get(productId);
        if (details != null) {
            String productType = details.getProductType();
            Log.d(TAG, "Product type for " + productId + ": " + productType);
            return productType;
        }
        Log.w(TAG, "Product type for " + productId + " not found in cache, returning 'unknown'");
        return "unknown";
    }
    
    /**
     * Opens the Play purchase screen for a product whose details are already cached. The result of
     * the flow arrives later in onPurchasesUpdated; this method reports only failures to start it.
     */
    public void purchase(Activity activity, String productID) {
        Log.d(TAG, "Starting purchase flow for product: " + productID);
        
        if (!billingClient.isReady()) {
            Log.e(TAG, "Billing client not ready when attempting to purchase " + productID);
            if (listener != null) {
                listener.onPurchaseFailed(productID, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready");
            }
            connectToPlayBillingService();
            return;
        }

        ProductDetails productDetails = productDetailsCache.get(productID);

        // On a cache miss the purchase is not started. The details are fetched for next time and
        // the listener gets ITEM_UNAVAILABLE at once, so the caller must call purchase again after
        // onProductDetailsResponse.
        if (productDetails == null) {
            Log.w(TAG, "Product details not found in cache for " + productID + ", will attempt to query");
            List<String> productIds = new ArrayList<>();
            productIds.add(productID);
            
            String productType;
            // The type is guessed from the ID text. Any ID containing _sub, such as
            // gold_sub_monthly, is queried as SUBS, and every other ID is queried as INAPP.
            if (productID.contains("_sub")) {
                productType = BillingClient.ProductType.SUBS;
            } else {
                productType = BillingClient.ProductType.INAPP;
            }
            Log.d(TAG, "Auto-detected product type for " + productID + ": " + productType);
            queryProductDetails(productIds, productType);
            if (listener != null) {
                listener.onPurchaseFailed(productID, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, 
                                         "Product details not available. Try again later.");
            }
            return;
        }

        BillingFlowParams flowParams = null;
        Log.d(TAG, String.format("Creating billing flow for %s (type: %s)", 
              productID, 
              productDetails.getProductType()));

        // Subscriptions need an offer token in the flow params, while one-time products are
        // launched from the details alone.
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            if (productDetails.getSubscriptionOfferDetails() == null || 
                productDetails.getSubscriptionOfferDetails().isEmpty()) {
                Log.e(TAG, "No subscription offers available for " + productID);
                if (listener != null) {
                    listener.onPurchaseFailed(productID, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, 
                                            "No subscription offers available for this product");
                }
                return;
            }
            
            // Takes the first offer in the list, so any later offers for the same subscription are
            // never chosen by this method.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            Log.d(TAG, "Using subscription offer token: " + offerToken);
            flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build()))
                    .build();
        } else {
            Log.d(TAG, "Creating one-time purchase flow for " + productID);
            flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()))
                    .build();
        }

        Log.d(TAG, "Launching billing flow for " + productID);
        // Only the launch result is checked here. An OK code means the purchase screen opened, not
        // that the purchase completed.
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        
        Log.d(TAG, String.format("Billing flow launch result - Code: %d, Message: %s", 
              responseCode, 
              debugMessage));
        
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Failed to launch billing flow: " + debugMessage);
            if (listener != null) {
                listener.onPurchaseFailed(productID, responseCode, debugMessage);
            }
        }
    }

    /**
     * Receives the outcome of every flow launched by this client. OK with a list passes each
     * purchase to handlePurchase, and USER_CANCELED and every other code are reported as
     * onPurchaseFailed. OK with a null list falls to the last branch and is reported as a failure
     * carrying code OK.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        int purchaseCount = purchases != null ? purchases.size() : 0;
        
        Log.d(TAG, String.format("Purchases updated - Code: %d, Message: %s, Purchases: %d", 
              responseCode, 
              debugMessage,
              purchaseCount));
        
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String orderID = purchase.getOrderId();
                List<String> products = purchase.getProducts();
                int purchaseState = purchase.getPurchaseState();
                Log.d(TAG, String.format("Processing purchase - Products: %s, State: %d, OrderId: %s", 
                      products.toString(),
                      purchaseState,
                      orderID));
                  
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "User canceled the purchase");
            if (listener != null) {
                // Extract product ID from purchases if available
                String productId = "";
                if (purchases != null && !purchases.isEmpty()) {
                    productId = purchases.get(0).getProducts().get(0);
                }
                Log.d(TAG, "Canceled product ID: " + productId);
                listener.onPurchaseFailed(productId, responseCode, 
                                        "Purchase canceled by user");
            }
        } else {
            Log.e(TAG, "Purchase failed: " + debugMessage);
            if (listener != null) {
                // Extract product ID from purchases if available
                String productId = "";
                if (purchases != null && !purchases.isEmpty()) {
                    productId = purchases.get(0).getProducts().get(0);
                }
                Log.d(TAG, "Failed product ID: " + productId);
                listener.onPurchaseFailed(productId, responseCode, debugMessage);
            }
        }
    }

    /**
     * A purchase with a null or empty order ID is only logged and never reported. A purchase with
     * an order ID is parked in purchasesForConsumption and passed to onPurchaseSucceeded, and the
     * caller then validates it and calls confirmProductConsumption or cancelProductConsumption.
     */
    private void handlePurchase(@NonNull Purchase purchase) {
        List<String> products = purchase.getProducts();
        String orderID = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();

        Log.d(TAG, String.format("Handling purchase - Order ID: %s, Products: %s, Token: %s", 
              orderID,
              products.toString(),
              purchaseToken));

        if(orderID!=null && !orderID.isEmpty()) {
            // Stored before the listener is called, so a confirmProductConsumption made from
            // inside onPurchaseSucceeded already finds the entry.
            purchasesForConsumption.put(purchase.getOrderId(), purchase);
            Log.d(TAG, "Added product to consumption queue: " + purchase.getProducts().get(0) +" : "+ purchase.getOrderId());

            if (listener != null) {
                Log.d(TAG, "Notifying listener of successful purchase for validation");
                listener.onPurchaseSucceeded(purchase);
            }
        }
        else
            Log.d(TAG, "OrderID is empty, ignoring uncompleted purchase!");
    }

    /**
     * Returns null for an unknown order ID, including one already confirmed or cancelled, since
     * both of those remove the entry.
     */
    public Purchase getPurchaseForConsumption(String orderID){
        if(purchasesForConsumption.containsKey(orderID))
                return purchasesForConsumption.get(orderID);
        else
                return null;
    }

    /**
     * Finalizes a parked purchase. A PURCHASED, unacknowledged subscription is acknowledged, and
     * any other PURCHASED, unacknowledged product is consumed. Unknown order IDs return early with
     * nothing removed; every other path removes the entry, whatever the later asynchronous result.
     */
    public void confirmProductConsumption(String purchaseOrderID){

        Log.d(TAG, "Confirming product consumption for purchase: " + purchaseOrderID);
        
        if(!purchasesForConsumption.containsKey(purchaseOrderID)) {
            Log.e(TAG, "No purchase found for order ID: " + purchaseOrderID);
            return;
        }

        Purchase purchase = purchasesForConsumption.get(purchaseOrderID);
        // Only the first product of the purchase is used to look up its details and type.
        String productID = purchase!=null?purchase.getProducts().get(0):"";
        // When that product's details are not cached, productDetails is null and the purchase
        // takes the consume branch below.
        ProductDetails productDetails = productDetailsCache.get(productID);

        if (purchase != null && 
            purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchases that are already acknowledged are neither acknowledged nor consumed again.
            // PENDING purchases reach the warning branch and are still removed from the map.
            if (!purchase.isAcknowledged()) {
                if (productDetails != null && 
                    productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    Log.d(TAG, "Product is a subscription, acknowledging: " + productID);
                    acknowledgePurchase(purchase);
                } else {
                    Log.d(TAG, "Product is a one-time purchase, consuming: " + productID);
                    consumePurchase(purchase);
                }
            } else {
                Log.d(TAG, "Purchase already acknowledged for: " + productID);
            }
        } else {
            Log.w(TAG, "Purchase is null or not in PURCHASED state for: " + productID);
        }
        // Removal happens right after the acknowledge or consume request is sent, so a failure
        // reported later cannot be retried through this map.
        purchasesForConsumption.remove(purchaseOrderID);
        Log.d(TAG, "Removed product from consumption queue: " + purchaseOrderID);
    }

    /**
     * Drops a parked purchase without acknowledging or consuming it. Nothing is sent to the
     * billing service and the listener is not notified.
     */
    public void cancelProductConsumption(String purchaseOrderID){
        Log.d(TAG, "Cancelling product consumption due to validation failure: " + purchaseOrderID);
        
        Purchase purchase = purchasesForConsumption.get(purchaseOrderID);
        if (purchase != null) {
            Log.w(TAG, "Purchase validation failed for product ID: " + purchase.getProducts().get(0) + 
                  ". Manual refund may be needed.");
            purchasesForConsumption.remove(purchaseOrderID);
            Log.d(TAG, "Removed failed product from consumption queue: " + purchaseOrderID);
        } else {
            Log.w(TAG, "No purchase found to cancel for order: " + purchaseOrderID);
        }
    }

    /**
     * Consuming marks a one-time purchase as used so the same product can be bought again. The
     * result comes back through onPurchaseConsumed or onPurchaseConsumeFailed together with the
     * original Purchase.
     */
    private void consumePurchase(@NonNull Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        Log.d(TAG, String.format("Consuming purchase - Products: %s, Token: %s", 
              purchase.getProducts().toString(),
              purchaseToken));

        // The purchase token alone identifies what to consume; the order ID plays no part here.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams,
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                  @NonNull String purchaseToken) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        
                        Log.d(TAG, String.format("Consume response - Code: %d, Message: %s, Token: %s", 
                              responseCode,
                              debugMessage,
                              purchaseToken));
                        
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "Purchase consumed successfully");
                            if (listener != null) {
                                listener.onPurchaseConsumed(purchase);
                            }
                        } else {
                            Log.e(TAG, "Failed to consume purchase: " + debugMessage);
                            if (listener != null) {
                                listener.onPurchaseConsumeFailed(purchase, responseCode, debugMessage);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Acknowledging is the path for subscriptions, which are kept rather than consumed. The
     * outcome goes to onPurchaseAcknowledged or onPurchaseAcknowledgeFailed together with the
     * original Purchase.
     */
    private void acknowledgePurchase(@NonNull Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        Log.d(TAG, String.format("Acknowledging purchase - Products: %s, Token: %s", 
              purchase.getProducts().toString(),
              purchaseToken));
        
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        
                        Log.d(TAG, String.format("Acknowledge response - Code: %d, Message: %s", 
                              responseCode,
                              debugMessage));
                        
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "Purchase acknowledged successfully");
                            if (listener != null) {
                                listener.onPurchaseAcknowledged(purchase);
                            }
                        } else {
                            Log.e(TAG, "Failed to acknowledge purchase: " + debugMessage);
                            if (listener != null) {
                                listener.onPurchaseAcknowledgeFailed(purchase, responseCode, debugMessage);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Clears initStatus in every case, but closes and nulls the client only when it is currently
     * ready; when it is not ready, the client reference is kept.
     */
    public void endConnection() {
        Log.i(TAG, "Ending BillingClient connection");
        initStatus = false;
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void validateProduct(String productId)
    {

    }
}
