/*
 * Connects Amazon In-App Purchasing to the engine's IInAppPurchase interface by acting as the
 * purchasing observer. A public request starts at once only when a user id has been obtained and
 * no other request is in progress. Otherwise it is parked in a pending slot for its kind and a
 * user-id request is issued. The on...Response callbacks report results to NativeInterfaceHelper,
 * clear mRequestInProgress and call performPendingRequests to start the next parked request.
 * onResume re-registers the observer and resets the user-id flag, so the first request after each
 * resume goes through the user-id step again.
 */
package com.lanmenix.RSEngine.Amazon;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.lanmenix.RSEngine.IInAppPurchase;
import com.lanmenix.RSEngine.NativeInterfaceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class AmazonInAppPurchase extends BasePurchasingObserver implements IInAppPurchase {

    private static String TAG = "Amazon.InAppPurchase";

    private Activity activity = null;
    
    /**
     * This is used to determine whether or not the user has a outstanding
     * receipt/purchase request; new requests are queued while this is true.
     */
    private boolean mRequestInProgress;
    /**
     * Holds the request id returned by initiatePurchaseRequest. onPurchaseResponse compares it
     * with the response's id to decide whether mRequestInProgressSku belongs to that response.
     */
    private String  mRequestInProgressId;
    private String  mRequestInProgressSku; // fallback when the response carries no sku
    /**
     * Each pending slot holds one value, so a second call of the same kind before the first starts
     * replaces it, and the first is never reported.
     */
    private boolean mRestorePurchasesPending;
    private String  mMakePurchasePending;
    private String  mConsumePurchasePending;
    private boolean mUserIdObtained;
    /**
     * The split SKU list from the most recent products request.
     */
    private ArrayList<String> mRequestAvailableProductsSkus;
    private String  mRequestAvailableProductsPending;

    public AmazonInAppPurchase(Activity activity) {
        super(activity);
        this.activity = activity;       
    }

    @Override
    public void destroy() {
    }
    
    @Override
    public void onResume() {
        // Forces a fresh user-id request before the next purchase, restore or products request
        // after a resume.
        mUserIdObtained = false;
        PurchasingManager.registerObserver(this);        
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    
    @Override
    public void makePurchase(String itemId) {
        // For example, right after onResume mUserIdObtained is false, so the item id is parked and
        // the user id is requested. A SUCCESSFUL onGetUserIdResponse then calls
        // performPendingRequests, which starts performPurchaseRequest with that id.
        if (mUserIdObtained && !mRequestInProgress) {
            performPurchaseRequest(itemId);
        } else {
            // The user-id request is issued even when only a request is in progress. Its response
            // then drains the pending slots, or leaves them to the running request's response.
            performGetUserIdRequest();
            mMakePurchasePending = itemId;            
        }        
    }

    @Override
    public void restorePurchases() {
        if (mUserIdObtained && !mRequestInProgress) {
            performRestorePurchasesRequest();
        } else {
            performGetUserIdRequest();
            mRestorePurchasesPending = true;
        }        
    }

    @Override
    public void consumePurchase(String sku) {
        // Consumption is not performed here, so we simply respond success
        NativeInterfaceHelper.onPurchaseConsumed(sku);
        // The consumption is reported at once, and then any parked requests get a chance to start.
        performPendingRequests();
    }

    @Override
    public void simulatorMode() {
        // Not applicable in Amazon
        Log.i(TAG, "No simulator for amazon");
    }

    @Override
    public void requestAvailableProducts(String SKUs) {
        if (mUserIdObtained && !mRequestInProgress) {
            performRequestAvailableProducts(SKUs);
        } else {
            performGetUserIdRequest();
            // Follows the same park-and-request-user-id pattern as makePurchase and
            // restorePurchases.
            mRequestAvailableProductsPending = SKUs;
        }
    }

    @Override
    public void onSdkAvailable(boolean isTestMode) {
        super.onSdkAvailable(isTestMode);
        
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isTestMode);
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

        GetUserIdResponse.GetUserIdRequestStatus status = getUserIdResponse.getUserIdRequestStatus();
        // Success sets the flag and starts parked requests. Any other status reports failure for
        // every pending slot and empties it.
        if (status == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            mUserIdObtained = true;
            performPendingRequests();
        } else {
            mUserIdObtained = false;
            failPendingRequests();
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

        // Cleared before the result is reported, so that the performPendingRequests call at the
        // end can start the next parked request.
        mRequestInProgress = false;

        PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

        String sku = null;
        // The receipt's SKU is used first. If there is none and the response id matches the stored
        // request id, the item id saved at request time is used instead. Any exception thrown here
        // turns the result into an INVALID_SKU failure with a null SKU.
        try {
            Receipt receipt = purchaseResponse.getReceipt();
            if(receipt != null) {
                sku = receipt.getSku();
            }
            if(sku == null &&
                    mRequestInProgressId.compareTo(purchaseResponse.getRequestId()) == 0) {
                sku = mRequestInProgressSku;
            }
        } catch(Exception e) {
            Log.i(TAG, "Could not find SKU for pid=" + purchaseResponse.getRequestId());
            sku = null;
            status =  PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        }

        // SUCCESSFUL maps to succeeded and ALREADY_ENTITLED to restored. INVALID_SKU maps to
        // failed with a prefixed message, and every other status maps to failed with the response
        // text.
        if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            // Grant user access to the purchased item
            NativeInterfaceHelper.onPurchaseSucceded(sku);
        } else if(status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
            // Grant user access to the purchased item
            NativeInterfaceHelper.onPurchaseRestored(sku);
        } else if(status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
            // Report the invalid transaction
            NativeInterfaceHelper.onPurchaseFailed(sku, "Invalid SKU passed or SKU was not found: " + purchaseResponse.toString());
        } else {
            // Report the failed purchase
            NativeInterfaceHelper.onPurchaseFailed(sku, purchaseResponse.toString());
        }

        Log.i(TAG, "onPurchaseResponse");
        performPendingRequests();
    }
    
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
        if (status == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                String sku = receipt.getSku();

                // Only ENTITLED receipts are reported as restored; receipts of other item types
                // are not reported.
                switch (receipt.getItemType()) {
                    case ENTITLED:
                        // Grant entitlement to your user for this item
                        NativeInterfaceHelper.onPurchaseRestored(sku);
                        break;
                }
            }

            // Request the next batch of updates while more are available
            Offset newOffset = purchaseUpdatesResponse.getOffset();
            // While isMore is true, another request is sent from the returned offset.
            // mRequestInProgress stays true across pages, so parked requests wait until the last
            // page arrives, and only then is onRestorePurchasesFinished sent.
            if (purchaseUpdatesResponse.isMore()) {
                Log.v(TAG, "Initiating Another Purchase Updates with offset: "
                        + newOffset.toString());
                PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
            } else {
                NativeInterfaceHelper.onRestorePurchasesFinished();
                mRequestInProgress = false;
                performPendingRequests();
            }
        } else {
            // A failed page ends the restore, reports the failure, releases the busy flag and
            // starts any parked requests.
            NativeInterfaceHelper.onRestorePurchasesFailed(purchaseUpdatesResponse.toString());
            mRequestInProgress = false;
            performPendingRequests();
        }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Log.v(TAG, "onItemDataResponse recieved");
        Log.v(TAG,"ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v(TAG,"ItemDataRequestId" + itemDataResponse.getRequestId());

        // Makes onAvailableProductsBegin fire exactly once, whether this switch is entered through
        // the unavailable-SKU case or directly at SUCCESSFUL.
        boolean bEnumerationStarted = false;
        switch (itemDataResponse.getItemDataRequestStatus()) {
        // Unavailable SKUs are reported as invalid products after Begin, then control falls
        // through so the available items are reported before End.
        case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
            // Skus that can not be purchased will be here.
            NativeInterfaceHelper.onAvailableProductsBegin();
            bEnumerationStarted = true;

            for (final String invalid_sku : itemDataResponse.getUnavailableSkus()) {
                Log.v(TAG,"Unavailable SKU:" + invalid_sku);
                NativeInterfaceHelper.onInvalidProduct(invalid_sku);
            }
            // fall-through
        case SUCCESSFUL:
            // Report the items available for sale
            if (!bEnumerationStarted) {
                NativeInterfaceHelper.onAvailableProductsBegin();
            }
            Map<String, Item> items = itemDataResponse.getItemData();
            for (final String key : items.keySet()) {
                final Item i = items.get(key);
                Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                         i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));

                // Only the formatted price string is passed; the numeric price stays 0
                NativeInterfaceHelper.onAvailableProduct(
                        i.getSku(),
                        i.getTitle(),
                        i.getDescription(),
                        i.getPrice(),
                        0);
            }
            NativeInterfaceHelper.onAvailableProductsEnd();
            break;
        // On failure no Begin or End is sent; only the failure callback fires.
        case FAILED:
            NativeInterfaceHelper.onAvailableProductsFailed("ItemDataRequest failed", "ItemDataRequest failed");
            break;
        }
        // The busy flag is cleared and queued requests are started, as after the other responses.
        mRequestInProgress = false;
        performPendingRequests();
    }


    /**
     * Requests the user id; pending requests are run or failed once it arrives.
     */
    private void performGetUserIdRequest() {
        // This does not set mRequestInProgress, so several user-id requests can be outstanding at
        // once, and each response drains or fails the pending slots.
        PurchasingManager.initiateGetUserIdRequest();
        Log.i(TAG, "initiateGetUserIdRequest");
    }

    /**
     * Marks the observer busy and saves the returned request id and the item id, for the SKU
     * fallback in onPurchaseResponse.
     */
    private void performPurchaseRequest(String itemId) {
        mRequestInProgress = true;
        mRequestInProgressId = PurchasingManager.initiatePurchaseRequest(itemId);
        mRequestInProgressSku = itemId;
        Log.i(TAG, "initiatePurchaseRequest/" + itemId);
    }

    private void performRestorePurchasesRequest() {
        mRequestInProgress = true;
        // Restore from the beginning to get all items
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        Log.i(TAG, "initiatePurchaseUpdatesRequest/BEGINNING");
    }

    private void performConsumeRequest(String sku) {
        // Consumption is not performed; nothing to do.
    }

    private void performRequestAvailableProducts(String SKUs) {
        Log.i(TAG, "performRequestAvailableProducts/STARTING");
        // The SKUs come as one semicolon-separated string. For example, "a;b;a" gives the list [a,
        // b, a] and the request set {a, b}.
        final String[] skus = SKUs.split(";");
        mRequestAvailableProductsSkus = new ArrayList<String>(Arrays.asList(skus));
        mRequestInProgress = true;
        PurchasingManager.initiateItemDataRequest(new HashSet<String>(mRequestAvailableProductsSkus));
    }

    private void failPendingRequests() {
        // cancel all requests if GetUserId failed        
        if (mMakePurchasePending != null) {
            final String sku = mMakePurchasePending;
            mMakePurchasePending = null;
            NativeInterfaceHelper.onPurchaseFailed(sku, "Failed to start pending transaction");
        }
        if (mRestorePurchasesPending) {
            mRestorePurchasesPending = false;
            NativeInterfaceHelper.onRestorePurchasesFailed("Failed to start pending transaction");
        }
        if (mConsumePurchasePending != null) {
            final String sku = mConsumePurchasePending;
            mConsumePurchasePending = null;
            NativeInterfaceHelper.onPurchaseFailed(sku, "Failed to start pending transaction");
        }
        if (mRequestAvailableProductsPending != null) {
            mRequestAvailableProductsPending = null;
            NativeInterfaceHelper.onAvailableProductsFailed("failed", "Failed to start pending transaction");
        }
    }
    
    private void performPendingRequests() {
        // Without a user id, a new user-id request is sent only if a purchase, restore or consume
        // is pending; a pending products request alone does not trigger one.
        if (!mUserIdObtained) {
            if (mMakePurchasePending!=null || mRestorePurchasesPending || mConsumePurchasePending!=null) {
                performGetUserIdRequest();
            }
        } else {
            // ok: uid obtained; one request at a time, the rest wait for its response
            if (mMakePurchasePending != null && !mRequestInProgress) {
                final String sku = mMakePurchasePending;
                mMakePurchasePending = null;
                performPurchaseRequest(sku);
            }
            if (mRestorePurchasesPending && !mRequestInProgress) {            
                mRestorePurchasesPending = false;
                performRestorePurchasesRequest();
            }
            // The consume slot ignores the busy flag, because performConsumeRequest sends nothing.
            if (mConsumePurchasePending != null) {
                final String sku = mConsumePurchasePending;
                mConsumePurchasePending = null;
                performConsumeRequest(sku);
            }
            if (mRequestAvailableProductsPending != null && !mRequestInProgress) {
                final String SKUs = mRequestAvailableProductsPending;
                mRequestAvailableProductsPending = null;
                performRequestAvailableProducts(SKUs);
            }
        }
    }
}
