package com.lanmenix.RSEngine.GooglePlay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;
import com.lanmenix.RSEngine.GameScreen;
import com.lanmenix.RSEngine.NativeInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The engine buys through NativeInterface and hears back in nativeInAppPurchaseResult / nativeAvailableProducts*. */
@RunWith(RobolectricTestRunner.class)
public class GoogleInAppPurchaseTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        PlayStore.reset();
        PlayStore.addProduct("coins100", BillingClient.ProductType.INAPP, "100 coins", "A pile of coins", "$0.99", 990000);
        activity = GameScreen.start();
    }

    @After
    public void closeGame() {
        GameScreen.close();
    }

    private static String waitForLine(String prefix) {
        EngineLog.waitFor(() -> !EngineLog.calls(prefix).isEmpty());
        return EngineLog.calls(prefix).get(0);
    }

    private static void listProducts() {
        NativeInterface.requestAvailableProducts("coins100");
        waitForLine("nativeAvailableProductsFinished(");
    }

    /** Returns the transaction id the engine got with "purchased". */
    private static String buyPaidProduct() {
        PlayStore.payFor("coins100");
        listProducts();
        NativeInterface.makePurchase("coins100", 1);
        String line = waitForLine("nativeInAppPurchaseResult(coins100,purchased,");
        return line.split(",")[2];
    }

    @Test
    public void productListGivesTheKnownProductAndTheUnknownIdAsInvalid() {
        NativeInterface.requestAvailableProducts("coins100;nope");
        String line = waitForLine("nativeAvailableProductsFinished(");
        assertTrue(line, line.matches("nativeAvailableProductsFinished\\(\\[com\\.lanmenix\\.RSEngine\\.RSEngineInAppProductInfo@\\w+\\],\\[nope\\]\\)"));
    }

    @Test
    public void emptyProductListGetsAClearFailure() {
        NativeInterface.requestAvailableProducts("");
        waitForLine("nativeAvailableProductsFailed(no_products,No product ids were requested)");
        assertTrue(EngineLog.calls("nativeAvailableProductsFinished(").isEmpty());
    }

    @Test
    public void purchaseOfUnpaidProductEndsCancelled() {
        listProducts();
        NativeInterface.makePurchase("coins100", 1);
        waitForLine("nativeInAppPurchaseResult(coins100,cancelled,null,null,0)");
        assertTrue(EngineLog.calls("nativeInAppPurchaseResult(coins100,purchased,").isEmpty());
    }

    @Test
    public void paidPurchaseEndsPurchasedAndTheEnginesConsumeEndsConsumed() {
        String transactionId = buyPaidProduct();
        NativeInterface.consumePurchase(transactionId);
        waitForLine("nativeInAppPurchaseResult(coins100,consumed," + transactionId + ",");
        assertTrue(PlayStore.received.contains("consume token-" + transactionId.substring("GPA.0000-".length())));
    }

    @Test
    public void restoreReportsOwnedPurchasesThenRestoreFinished() {
        String transactionId = buyPaidProduct();
        EngineLog.clear();
        NativeInterface.restorePurchases();
        waitForLine("nativeInAppPurchaseResult(null,restore_finished,null,null,0)");
        List<String> results = EngineLog.calls("nativeInAppPurchaseResult(");
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("nativeInAppPurchaseResult(coins100,restored," + transactionId + ","));
    }

    @Test
    public void requestBeforeBillingSetupFinishesIsHeldNotFailed() {
        NativeInterface.initInAppPurchases(new GoogleInAppPurchase(activity));
        NativeInterface.requestAvailableProducts("coins100");
        String line = waitForLine("nativeAvailableProductsFinished(");
        assertTrue(line, line.endsWith(",[])"));
        assertTrue(EngineLog.calls("nativeAvailableProductsFailed(").isEmpty());
    }
}
