/*
 * Forwards in-app purchase and game-center events from Java into native code. Each purchase,
 * restore and product-list callback logs, then starts a fresh thread that makes one native call,
 * so the caller never waits on native code. Every purchase outcome goes through the single
 * nativeInAppPurchaseResult entry as a status string: "purchased", "failed", "cancelled",
 * "restored", "restore_finished", "restore_failed", "consumed" or "fraud". Game-center callbacks
 * instead post their native call to the main activity's UI thread. Because each purchase event
 * gets its own thread, no order is guaranteed between two separate events reaching native code.
 */
package com.lanmenix.RSEngine;

import android.util.Log;

import java.util.List;

public class NativeInterfaceHelper {
    private static String TAG = "NativeInterfaceHelper";
    //
    // IN APP PURCHASE
    //
    public static void onPurchaseSucceded(InAppPurchaseTransaction tr){
        Log.i(TAG, "onPurchaseSucceded. product=" + tr.getProductId());
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(tr.getProductId(), "purchased", tr.getTransactionId(), tr.getTransactionReceipt(), tr.getTransactionDatetime());
            }
        }).start();
    }

    /**
     * A failure carries no transaction id. The failure text travels in the receipt slot, and the
     * datetime is "0".
     */
    public static void onPurchaseFailed(final String product, final String result){
        Log.i(TAG, "onPurchaseFailed. product=" + product);
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(product, "failed", null, result, "0");
            }
        }).start();
    }

    /**
     * Cancellation sends null for both id and receipt, with datetime "0".
     */
    public static void onPurchaseCancelled(final String product){
        Log.i(TAG, "onPurchaseCancelled. product=" + product);
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(product, "cancelled", null, null, "0");
            }
        }).start();
    }

    /**
     * Uses the same field mapping as a successful purchase; only the status string differs.
     */
    public static void onPurchaseRestored(InAppPurchaseTransaction tr){
        Log.i(TAG, "onPurchaseRestored. product=" + tr.getProductId());
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(tr.getProductId(),  "restored", tr.getTransactionId(), tr.getTransactionReceipt(), tr.getTransactionDatetime());
            }
        }).start();
    }

    /**
     * The per-item reports and the final "restore_finished" call run on one thread. Native code
     * therefore sees every restored item, in list order, before the finish marker. An empty list
     * yields just the marker.
     */
    public static void onInventoryRestored(final List<InAppPurchaseTransaction> inventory){
        new Thread(new Runnable() {
            public void run() {
                for (final InAppPurchaseTransaction transaction : inventory) {
                    NativeInterface.nativeInAppPurchaseResult(transaction.getProductId(),  "restored", transaction.getTransactionId(), transaction.getTransactionReceipt(), transaction.getTransactionDatetime());
                }

                NativeInterface.nativeInAppPurchaseResult(null, "restore_finished", null, null, "0");
            }
        }).start();
    }

    /**
     * The failure text goes in the receipt slot with a null product, the same way onPurchaseFailed
     * does.
     */
    public static void onRestoreInventoryFailed(final String result){
        Log.i(TAG, "onRestoreInventoryFailed. result=" + result);
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(null, "restore_failed", null, result, "0");
            }
        }).start();
    }

    public static void onPurchaseConsumed(InAppPurchaseTransaction tr){
        Log.i(TAG, "onPurchaseConsumed. product=" + tr.getProductId());
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(tr.getProductId(), "consumed", tr.getTransactionId(), tr.getTransactionReceipt(), tr.getTransactionDatetime());
            }
        }).start();
    }

    /**
     * Only the product and transaction id reach native code; the receipt is null and the datetime
     * is "0".
     */
    public static void onPurchaseFraud(String product, String transactionId){
        Log.i(TAG, "onPurchaseFraud. product=" + product);
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeInAppPurchaseResult(product, "fraud", transactionId, null, "0");
            }
        }).start();
    }

    /**
     * The lists are copied into arrays on the caller's thread before the new thread starts, so
     * later changes to the lists do not reach native code. A null list becomes a null array, not
     * an empty one.
     */
    public static void onAvailableProductsFinished(List<RSEngineInAppProductInfo> availableList, List<String> invalidList){
        final RSEngineInAppProductInfo[] availableProducts = (availableList != null ? availableList.toArray(new RSEngineInAppProductInfo[0]) : null);
        final String[] invalidProducts = (invalidList != null ? invalidList.toArray(new String[0]) : null);
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeAvailableProductsFinished(availableProducts, invalidProducts);
            }
        }).start();
    }

    public static void onAvailableProductsFailed(final String error, final String description){
        Log.i(TAG, String.format("onAvailableProductsFailed: %s %s", error, description));
        new Thread(new Runnable() {
            public void run() {
                NativeInterface.nativeAvailableProductsFailed(error, description);
            }
        }).start();
    }

    //
    // GAME CENTER
    //
    public static void onGameCenterInitStatusChanged(boolean initState){
        Log.i(TAG, "onGameCenterInitStatusChanged :: initState=" + initState);
        MainActivityBase.shared().runOnUiThread(()-> {
            // The native side takes the state as an int, 1 or 0.
            // Exceptions from the native call are dropped so the UI-thread runnable does not
            // throw. The player-info callback has no such guard.
            try { NativeInterface.nativeGameCenterOnInitStatusChanged(initState ? 1 : 0); } catch(Exception ex) { }
        });
    }

    /**
     * Uses the same UI-thread hop, int conversion and dropped exceptions as the init-status
     * callback.
     */
    public static void onGameCenterAuthStatusChanged(boolean authState){
        Log.i(TAG, "onGameCenterAuthStatusChanged :: authState=" + authState);
        MainActivityBase.shared().runOnUiThread(()-> {
            try { NativeInterface.nativeGameCenterOnAuthStatusChanged(authState ? 1 : 0); } catch(Exception ex) { }
        });
    }

    public static void onGameCenterPlayerInfoUpdated(String playerID, String playerName){
        Log.i(TAG, "onGameCenterPlayerInfoUpdated :: playerID=" + playerID + " | playerName=" + playerName);
        MainActivityBase.shared().runOnUiThread(()-> {
            NativeInterface.nativeGameCenterOnPlayerInfoUpdated(playerID, playerName);
        });
    }
}
