/*
 * Tests StatisticsManager, which turns engine calls into events for DTDAnalytics, AppsFlyer,
 * Firebase and Crashlytics, and runs the Usercentrics consent flow. Each tracker records its
 * calls, and those records are compared with the expected ones. The consent flow is read back
 * through two float getters: state walks through codes such as 1 while starting, 2 when done and
 * negative values on failure, and accepted is 1 or 0. Building MainActivity already configures
 * AppsFlyer, so the resets must run before it.
 */
package com.lanmenix.RSEngine;

import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmenix.FarmUp.MainActivity;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    private MainActivity activity;

    @Before
    public void start() {
        DTDAnalytics.INSTANCE.reset();
        AppsFlyerLib.reset();
        FirebaseApp.reset();
        FirebaseAnalytics.reset();
        FirebaseCrashlytics.reset();
        Usercentrics.reset();
        // Building the activity configures AppsFlyer with the app's dev key; the AppsFlyer test
        // checks this before any native call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float state() {
        return StatisticsManager.nativeGetConsentManagerState();
    }

    private static float accepted() {
        return StatisticsManager.nativeGetConsentManagerAccepted();
    }

    @Test
    public void engineEventsReachTheTrackersWithTheComputedValues() {
        // The config is JSON, and Firebase must be initialised exactly once for it.
        StatisticsManager.nativeInit("{\"dev2devAppId\":\"d2d-app\",\"dev2devSecret\":\"s\",\"GDPR\":1}", 4, "user-7");
        assertEquals(1, FirebaseApp.initializeCount);
        // The user id and level set here differ from the ones passed to nativeInit ("stub-user"
        // and 1 rather than "user-7" and 4).
        StatisticsManager.nativeUpdateUserData();
        StatisticsManager.nativeLogTutorialStepEvent(3);
        // The resources JSON is parsed into a map, and one level-up feeds all three trackers: DTD
        // levelUp, AppsFlyer pl_level_5 and Firebase level_up with level 5.
        StatisticsManager.nativeLevelUp(5, 1, "{\"coins\":120,\"gems\":2}", 0);
        // A non-sandbox payment reaches all trackers. The price string "1.99" becomes the revenue,
        // USD is added though the JSON has no currency, and the token becomes the transaction id.
        StatisticsManager.nativeLogPaymentEvent("{\"is_sandbox\":\"0\",\"token\":\"tok-1\",\"key\":\"gold_pack\","
                + "\"price\":\"1.99\",\"receipt\":\"{\\\"orderId\\\":\\\"GPA.1\\\"}\"}");
        // Only name and step survive into the custom event; the ratio field does not appear in the
        // recorded map.
        StatisticsManager.nativeLogD2DCustomEventJson("quest", "{\"name\":\"barn\",\"step\":2,\"ratio\":0.5}");
        // The DTD call takes these arguments in another order (pack, wood, 5, 100, gold), and
        // Firebase records the 100 as spend_virtual_currency's value.
        StatisticsManager.nativeResExchange("pack", 100, "gold", 5, "wood");
        StatisticsManager.nativeLogEvent("shop_open", "{\"items\":12,\"tab\":\"decor\"}");

        assertEquals(Arrays.asList(
                "initialize(d2d-app,logLevel=Error,userId=user-7,level=4,tracking=Enable)",
                "setUserId(stub-user)", "setCurrentLevel(1)",
                "tutorial(3)",
                "levelUp(5,{coins=120, gems=2})",
                "realCurrencyPayment(tok-1,1.99,gold_pack,USD)",
                "customEvent(quest,{name=barn, step=2})",
                "virtualCurrencyPayment(pack,wood,5,100,gold)",
                "customEvent(shop_open,{items=12, tab=decor})"), DTDAnalytics.INSTANCE.calls);
        assertEquals("stub-user", FirebaseCrashlytics.getInstance().userId);

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("pl_level_5", af.events.get(0).name);
        assertEquals("af_purchase", af.events.get(1).name);
        assertEquals(1.99f, af.events.get(1).values.get("af_revenue"));
        assertEquals("USD", af.events.get(1).values.get("af_currency"));

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        assertEquals("level_up", firebase.events.get(0).name);
        assertEquals(5, firebase.events.get(0).params.getInt("level"));
        Bundle purchase = firebase.events.get(1).params;
        assertEquals("purchase", firebase.events.get(1).name);
        assertEquals(1.99, purchase.getDouble("value"), 1e-6);
        assertEquals("tok-1", purchase.getString("transaction_id"));
        assertEquals("spend_virtual_currency", firebase.events.get(2).name);
        assertEquals(100, firebase.events.get(2).params.getInt("value"));
    }

    @Test
    public void malformedJsonDropsTheEventAndSandboxPurchasesSkipEltenix() {
        // Unparseable JSON drops the level-up and the first payment entirely, yet the custom event
        // below is still sent, with empty parameters.
        StatisticsManager.nativeLevelUp(6, 1, "{coins:", 0);
        StatisticsManager.nativeLogPaymentEvent("not json");
        StatisticsManager.nativeLogD2DCustomEventJson("quest", "oops");
        // A sandbox purchase still reaches AppsFlyer as af_purchase, but no realCurrencyPayment is
        // recorded for DTD.
        StatisticsManager.nativeLogPaymentEvent("{\"is_sandbox\":\"1\",\"token\":\"t\",\"key\":\"k\",\"price\":\"2\",\"receipt\":\"{}\"}");

        assertEquals(Arrays.asList("customEvent(quest,{})"), DTDAnalytics.INSTANCE.calls);
        assertEquals(1, AppsFlyerLib.getInstance().events.size());
        assertEquals("af_purchase", AppsFlyerLib.getInstance().events.get(0).name);
    }

    @Test
    public void startInitialisesAppsFlyerAndHandlesItsConversionCallbacks() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals(activity.getAppsFlyerAppId(), af.devKey);
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        // Conversion data is delivered before nativeInit; the resulting success log shows up after
        // start, together with the failure and launch-error callbacks.
        af.deliverConversionData(data);

        StatisticsManager.nativeInit("{}", 1, "u");
        idle();
        // AppsFlyer is only started after nativeInit and a looper idle, with the same dev key it
        // was configured with.
        assertEquals(activity.getAppsFlyerAppId(), af.startedWithDevKey);
        String log = ShadowLog.getLogsForTag("MainActivityBase").toString();
        assertTrue(log, log.contains("onConversionDataSuccess\n{af_status=Organic}"));
        assertTrue(log, log.contains("onConversionDataFail: no network"));
        assertTrue(log, log.contains("Launch failed to be sent"));
    }

    @Test
    public void bannerShowsOnlyWhenConsentIsRequired() {
        // Ready with no consent required, so no banner should appear.
        Usercentrics.setReadyStatus(true, false);
        StatisticsManager.nativeInitConsent("{\"UsercentrixId\":\"rules-1\"}");
        // Before the looper runs, the state is 1; after idling, it is 2 with consent counted as
        // accepted.
        assertEquals(1f, state(), 0);
        idle();
        assertEquals("rules-1", Usercentrics.options.getRuleSetId());
        assertEquals(0, UsercentricsBanner.shown.size());
        assertEquals(2f, state(), 0);
        assertEquals(1f, accepted(), 0);

        Usercentrics.setReadyStatus(true, true);
        // An empty UsercentrixId leaves the rule set from the earlier call in place.
        StatisticsManager.nativeInitConsent("{\"UsercentrixId\":\"\"}");
        idle();
        assertEquals("rules-1", Usercentrics.options.getRuleSetId());
        assertEquals(1, UsercentricsBanner.shown.size());
        assertEquals(1f, state(), 0);
        // Dismissing without a choice gives state -2 with consent not accepted.
        UsercentricsBanner.shown.get(0).answer(UsercentricsUserInteraction.NO_INTERACTION);
        idle();
        assertEquals(-2f, state(), 0);
        assertEquals(0f, accepted(), 0);

        StatisticsManager.nativeInitConsent("{\"UsercentrixId\":\"rules-2\"}");
        idle();
        // Denying still completes the flow (state 2), but accepted is 0.
        UsercentricsBanner.shown.get(1).answer(UsercentricsUserInteraction.DENY_ALL);
        idle();
        assertEquals(2f, state(), 0);
        assertEquals("denied", 0f, accepted(), 0);

        StatisticsManager.nativeInitConsent("{\"UsercentrixId\":\"rules-2\"}");
        idle();
        UsercentricsBanner.shown.get(2).answer(UsercentricsUserInteraction.ACCEPT_ALL);
        idle();
        assertEquals(2f, state(), 0);
        assertEquals(1f, accepted(), 0);
    }

    @Test
    public void consentFailuresAnswerTheirCodes() {
        // Without setReadyStatus the SDK never becomes ready, and the state ends at -3.
        StatisticsManager.nativeInitConsent("{\"UsercentrixId\":\"rules-1\"}");
        idle();
        assertEquals(-3f, state(), 0);
        assertEquals(0f, accepted(), 0);

        // A config with no UsercentrixId fails at once with -4, with no idle needed.
        StatisticsManager.nativeInitConsent("{}");
        assertEquals(-4f, state(), 0);
    }
}
