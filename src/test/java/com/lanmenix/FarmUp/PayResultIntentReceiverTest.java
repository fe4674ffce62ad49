/*
 * Sends pay result broadcasts in the form the pay SDK uses and checks the engine's purchase result
 * calls. A paid flag counts only together with the verification code from PaySettings, and then
 * the result is consumed with no pay way. An unpaid result, or a paid one with the wrong code, is
 * reported as failed and carries the pay way.
 */
package com.lanmenix.FarmUp;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnerix.sinomogo.pay.e.PaySettings;
import com.lanmenix.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayResultIntentReceiverTest {
    @Before
    public void engine() {
        System.loadLibrary("RSEngineShared"); // the engine, loaded by the game's start
    }

    private static void payResult(String product, String payWay, boolean paid, String verification) {
        Context app = RuntimeEnvironment.getApplication();
        // The action is the package name plus a fixed suffix, and the package is set, so only this
        // app's receiver gets the broadcast. Idling the main looper delivers it before the method
        // returns.
        app.sendBroadcast(new Intent(app.getPackageName() + ".android.intent.action.EDIT.SinoMoGoPay")
                .setPackage(app.getPackageName()).putExtra("PRODUCT_ID", product).putExtra("PAY_WAY", payWay)
                .putExtra("RESULT_FLAG", paid).putExtra("VERIFICATION", verification));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payResultsReachTheEngineAndOnlyTheSdkCodeCountsAsPaid() {
        EngineLog.clear();
        String code = PaySettings.getInstance().getVerificationCode();
        payResult("gems_10", "alipayweb", true, code);
        payResult("gems_20", "unionpay", false, code);
        payResult("gems_30", "alipayclient", true, "forged");

        // The calls must appear in the order they were sent. payResult delivers each broadcast
        // before returning, which keeps that order.
        assertEquals(Arrays.asList(
                "nativeInAppPurchaseResult(gems_10,consumed,null,null,0)",
                "nativeInAppPurchaseResult(gems_20,failed,null,unionpay,0)",
                "nativeInAppPurchaseResult(gems_30,failed,null,alipayclient,0)"),
                EngineLog.calls("nativeInAppPurchaseResult("));
    }
}
