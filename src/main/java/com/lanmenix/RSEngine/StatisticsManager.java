/*
 * Forwards game analytics from native code to several tracking SDKs and runs the consent flow
 * whose result native code polls. Static native* entry points fetch the shared instance and call
 * instance methods, which turn their arguments into each SDK's event form; JSON text is usually
 * first converted by bundleFromJsonString. Firebase calls depend on init: firebaseAnalytics stays
 * null until init's UI-thread task sets it, and each Firebase call checks for null first. Consent
 * is independent of init: initConsent writes ConsentInitStatus and ConsentAccepted from SDK
 * callbacks, and native code reads them through the two consent getters. Most methods catch and
 * print exceptions, so a failure drops the event instead of reaching native code.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.eltenix.analytics.external.DTDLogLevel;
import com.eltenix.analytics.external.DTDTrackingStatus;
import com.eltenix.analytics.external.analytics.DTDAccrualType;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters;
import com.eltenix.analytics.external.people.DTDUserCard;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Bridges analytics calls from the native side to eltenix, Firebase, AppsFlyer, Facebook and
 * Usercentrics. The static native* methods always reach the instance through
 * MainActivityBase.shared().getStatisticManager(), so that instance must exist before native code
 * calls in.
 */
public class StatisticsManager {
    /**
     * Log tag for the AppsFlyer launch callbacks and the level-up event name.
     */
    private static String TAG = "MainActivityBase";
    /**
     * Activity passed to the constructor; used to build Facebook loggers, to show the consent
     * banner and as context for AppsFlyer events.
     */
    private Activity mContext = null;

    /**
     * Replaced by a new logger before each Facebook event, so nothing depends on the logger
     * created in init.
     */
    private AppEventsLogger mFacebookLogger = null;

    /**
     * Null until the UI-thread task posted by init runs. Each Firebase-reporting method checks it
     * and skips Firebase while it is null.
     */
    private FirebaseAnalytics firebaseAnalytics = null;



    /**
     * Consent state polled by native code: 0 not started, 1 initializing, 2 resolved (see
     * ConsentAccepted), -1 SDK error, -2 banner closed with no interaction, -3 error whose
     * message mentions no network, -4 exception while setting up.
     */
    public int ConsentInitStatus = 0;
    /**
     * True when no banner is required at the user's location, when no consent needs collecting, or
     * when the user chose accept-all in the banner.
     */
    public boolean ConsentAccepted = false;
    /**
     * Overwritten only by a non-empty UsercentrixId from initConsent's JSON; otherwise the empty
     * string is passed as the ruleset id.
     */
    public String ConsentRulesetID = "";

    /**
     * Maps a product key to text supplied by native code; logPaymentEvent looks it up with the
     * purchase's key.
     */
    private Map<String, String> InAppProductDetails = new HashMap<String, String>();

    public String mAdvertisingId = "";

    /**
     * Only the activity is stored; SDK setup waits for init and initConsent.
     */
    public StatisticsManager(Activity context, String texts, String environment) {
        mContext = context;
    }


    /**
     * Returns null if called before init's UI-thread task has run.
     */
    public FirebaseAnalytics getFirebaseAnalytics(){
        return this.firebaseAnalytics;
    }


    public void onStop()
    {
    }
    public void onDestroy()
    {
    }

    public void applicationDidFinishLaunching() {
    }

    public void applicationDidEnterBackground() {
    }

    public void applicationWillEnterForeground() {
    }

    public static void reportBonusUsed(String str) {
    }


    /**
     * Implemented in the native library; nativeUpdateUserData reads the user id and level back
     * through these two methods.
     */
    public static native String getUserID();

    public static native int getUserLevel();


    public void addProductDetails(String key, String data)
    {
        // A second call with the same key replaces the earlier data.
        InAppProductDetails.put(key, data);
    }

    /**
     * Sends the step to eltenix first, then to Facebook with eventIndex as the event's summed
     * value. If the eltenix call throws, the outer catch skips Facebook too; a Facebook failure
     * stays inside the inner catch.
     */
    public void logTutorialStepEvent(int eventIndex, int level, int repeatCount, int playdays) {
        try {
            DTDAnalytics.INSTANCE.tutorial(eventIndex);
            try {
                mFacebookLogger = AppEventsLogger.newLogger(mContext);
                mFacebookLogger.logEvent("tutorial_step_complete", eventIndex);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Consent flow driven by SDK callbacks; the state fields change whenever those callbacks run,
     * so native code polls instead of waiting for a return value.
     */
    public void initConsent(String texts)
    {
        String usercentrixId = "";

        try {
            // Set first so a poll during setup sees the flow in progress.
            ConsentInitStatus = 1;

            // If texts is not valid JSON or lacks UsercentrixId, getString returns null, isEmpty
            // throws, and the catch sets state -4.
            Bundle param = bundleFromJsonString(texts);
            usercentrixId = param.getString("UsercentrixId");
            if(!usercentrixId.isEmpty())
                ConsentRulesetID = usercentrixId;


            UsercentricsOptions usercentricsOptions = new UsercentricsOptions();
            usercentricsOptions.setRuleSetId(ConsentRulesetID);
            // The SDK is initialized with the application context, while the banner below needs
            // the activity.
            Usercentrics.initialize(mContext.getApplicationContext(), usercentricsOptions);
            Usercentrics.isReady(
                    status -> {
                        // A ruleset that says no banner is required here resolves the flow at once
                        // as accepted.
                        if(status.getGeolocationRuleset() != null && !status.getGeolocationRuleset().getBannerRequiredAtLocation())
                        {
                            ConsentInitStatus = 2;
                            ConsentAccepted = true;
                            return null;
                        }

                        // While the banner is open the state stays 1; it changes only in the
                        // banner's response callback.
                        if(status.getShouldCollectConsent())
                        {
                            BannerSettings bannerSettings = new BannerSettings();
                            UsercentricsBanner usercentricsBanner = new UsercentricsBanner(mContext,bannerSettings);
                            usercentricsBanner.showFirstLayer(
                                    response -> {

                                        // NO_INTERACTION gives state -2. Any other interaction
                                        // sets the state to 2, and ConsentAccepted only when the
                                        // user accepted all.
                                        if(response.getUserInteraction() == UsercentricsUserInteraction.NO_INTERACTION) {
                                            ConsentAccepted = false;
                                            ConsentInitStatus = -2;

                                        }else {
                                            ConsentAccepted = response.getUserInteraction() == UsercentricsUserInteraction.ACCEPT_ALL;
                                            ConsentInitStatus = 2;
                                        }

                                        return null;
                                    }
                            );
                        }else {
                            // No consent to collect: resolved as accepted without showing
                            // anything.
                            ConsentInitStatus = 2;
                            ConsentAccepted = true;
                        }

                        return null;
                    },
                    error -> {
                        String errorMsg = error.getMessage();

                        // Only an error message containing "no network connection" gives -3; every
                        // other message gives -1.
                        if(errorMsg.contains("no network connection"))
                            ConsentInitStatus = -3;
                        else
                            ConsentInitStatus = -1;

                        return null;
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Covers exceptions thrown while setting up, including the missing-UsercentrixId case
            // above.
            ConsentInitStatus = -4;
        }
    }

    /**
     * Reads SDK settings from a JSON string, then does SDK setup on the UI thread and Facebook
     * activation on the calling thread.
     */
    public void init(final String texts, final int level, final String userId) {
        try {
            // Invalid JSON gives an empty bundle, so every getString below returns null.
            Bundle param = bundleFromJsonString(texts);
            final String dev2devAppId = param.getString("dev2devAppId");
            final String dev2devSecret = param.getString("dev2devSecret");
            final String appsFlyerSecretId = param.getString("appsFlyerSecretId");
            // Defaults to 2 when the key is absent or its JSON value was not an integer, since
            // bundleFromJsonString keeps only integers and strings.
            final Integer GDPR = param.getInt("GDPR", 2);

            // Posted, not run now: events logged right after init may still find firebaseAnalytics
            // null and skip Firebase.
            MainActivityBase.shared().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DTDAnalyticsConfiguration configuration = new DTDAnalyticsConfiguration();
                        configuration.setLogLevel(DTDLogLevel.Error);
                        // The id and level come from init's arguments; nativeUpdateUserData
                        // changes them later.
                        configuration.setUserId(userId);
                        configuration.setCurrentLevel(level);

                        /*
                            Enables or disables tracking. You can use this property if you want to disable tracking by users themselves
                        @value Use Enable to enable tracking or Disable to disable. You can also use None if you still didn't ask about tracking (it is turned on automatically)
                         */
                        configuration.setTrackingAvailability(DTDTrackingStatus.Enable);


                        // Initialize dev2dev analytics
                        DTDAnalytics.INSTANCE.initialize(dev2devAppId, configuration, mContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Runs even when eltenix setup threw, because that try covers only the
                    // eltenix block.
                    NativeInterface.scheduledNotificationsSubscribe();


                    // Firebase must be initialized before getInstance below; once
                    // firebaseAnalytics is set, the Firebase-checking methods start sending.
                    FirebaseApp.initializeApp(MainActivityBase.shared());
                    firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);


                    try {
                        // AppsFlyer
                        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                            @Override
                            public void onConversionDataSuccess(Map<String, Object> data) {

                            }

                            @Override
                            public void onConversionDataFail(String errorMessage) {

                            }

                            @Override
                            public void onAppOpenAttribution(Map<String, String> data) {

                            }

                            @Override
                            public void onAttributionFailure(String errorMessage) {

                            }
                        };

                        // AppsFlyer starts with the application context and the app id held by
                        // MainActivityBase; the request listener only logs whether the launch
                        // reached the server.
                        AppsFlyerLib.getInstance().start(MainActivityBase.shared().getApplicationContext(), MainActivityBase.shared().getAppsFlyerAppId(), new AppsFlyerRequestListener() {

                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "AppsFlyerRequestListener :: Launch sent successfully, got 200 response code from server");
                            }

                            @Override
                            public void onError(int errorCode, String errorDesc) {
                                Log.d(TAG, "AppsFlyerRequestListener :: Launch failed to be sent:\n" +
                                        "Error code: " + errorCode + "\n"
                                        + "Error description: " + errorDesc);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // FaceBook
            this.mFacebookLogger = AppEventsLogger.newLogger(mContext);
            // Runs on the calling thread, so Facebook activation can happen before the posted task
            // above.
            AppEventsLogger.activateApp (MainActivityBase.shared().getApplication());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for native code; the shared activity must already hold this manager.
     */
    public static void nativeInit(String texts, int level, String userId) {
        MainActivityBase.shared().getStatisticManager().init(texts, level, userId);
    }

    public static void nativeInitConsent(String texts)
    {
        MainActivityBase.shared().getStatisticManager().initConsent(texts);
    }

    /**
     * The int state is returned as a float, so -3 arrives as -3.0.
     */
    public static float nativeGetConsentManagerState()
    {
        return MainActivityBase.shared().getStatisticManager().ConsentInitStatus;
    }

    public static float nativeGetConsentManagerAccepted()
    {
        // Maps the flag to 1.0 or 0.0 for native code.
        return MainActivityBase.shared().getStatisticManager().ConsentAccepted?1:0;
    }

    /**
     * Keeps only top-level string and whole-number values; doubles, booleans, nested objects and
     * JSON null are dropped. Invalid or null text prints the error and yields an empty bundle, so
     * callers never get null.
     */
    public static Bundle bundleFromJsonString(String texts) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(texts);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = json.get(key);
                if (obj instanceof Integer || obj instanceof Long) {
                    // Longs are narrowed to int: 4294967297 becomes 1.
                    Integer value = ((Number) obj).intValue();
                    bundle.putInt(key, value);
                } else if (obj instanceof String) {
                    String value = (String) obj;
                    bundle.putString(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Has no try block, so an exception from any tracker call reaches the caller. Crashlytics gets
     * the same user id as eltenix.
     */
    public static void nativeUpdateUserData() {
        String userId = StatisticsManager.getUserID();
        DTDAnalytics.INSTANCE.setUserId(userId);
        DTDAnalytics.INSTANCE.setCurrentLevel(StatisticsManager.getUserLevel());


        FirebaseCrashlytics.getInstance().setUserId(StatisticsManager.getUserID());


    }

    /**
     * Passing null makes logD2DCustomEvent send the event without parameters.
     */
    public static void nativeLogD2DCustomEvent(final String name) {
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent(name, null);
    }

    /**
     * Sends exactly one parameter, named by key.
     */
    public static void nativeLogD2DCustomEvent2(final String name, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent(name, bundle);
    }

    public static void nativeLogD2DCustomEventJson(final String name, String data) {
        Bundle bundle = StatisticsManager.bundleFromJsonString(data);
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent(name, bundle);
    }

    /**
     * Writes straight to the eltenix user card; no manager instance is involved.
     */
    public static void nativeSetCustomProperty(final String name, int value) {
        DTDUserCard.INSTANCE.set(name, value);
    }

    public static void nativeCurrencyAccrual(String currency, int amount, int type) {
        MainActivityBase.shared().getStatisticManager().logCurrencyAccrual(currency, amount, type);
    }

    public static void nativeResExchange(String sku, int currencyAmount, String currency, int resourceAmount, String resource) {
        MainActivityBase.shared().getStatisticManager().logResExchange(sku, currencyAmount, currency, resourceAmount, resource);
    }

    /**
     * Native code supplies only the step index; the other three arguments are filled with 0.
     */
    public static void nativeLogTutorialStepEvent(final int eventIndex) {
        MainActivityBase.shared().getStatisticManager().logTutorialStepEvent(eventIndex, 0, 0, 0);
    }

    public static void nativeApplicationDidFinishLaunching() {
        MainActivityBase.shared().getStatisticManager().applicationDidFinishLaunching();
    }

    public static void nativeApplicationDidEnterBackground() {
        MainActivityBase.shared().getStatisticManager().applicationDidEnterBackground();
    }

    public static void nativeApplicationWillEnterForeground() {
        MainActivityBase.shared().getStatisticManager().applicationWillEnterForeground();
    }

    /**
     * eltenix gets both sides of the exchange; Firebase gets only the SKU, the currency name and
     * the amount spent as value.
     */
    public void logResExchange(String sku, int currencyAmount, String currency, int resourceAmount, String resource) {
        try {
            DTDAnalytics.INSTANCE.virtualCurrencyPayment(sku, resource, resourceAmount, currencyAmount, currency);
            if (this.firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_name", sku);
                params.putString("virtual_currency_name", currency);
                params.putInt("value", currencyAmount);
                this.firebaseAnalytics.logEvent("spend_virtual_currency", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logCurrencyAccrual(String currency, int amount, int type) {
        try {
            // Only type 1 counts as earned; any other value, such as 0 or 2, is reported as
            // bought.
            if (type == 1) {
                DTDAnalytics.INSTANCE.currencyAccrual(currency, amount, "", DTDAccrualType.Earned);
            } else {
                DTDAnalytics.INSTANCE.currencyAccrual(currency, amount, "", DTDAccrualType.Bought);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nativeLogEvent(String name, String data) {
        Bundle bundle = bundleFromJsonString(data);
        MainActivityBase.shared().getStatisticManager().logEvent(name, bundle);
    }

    public static void nativeLevelUp(int level, int enable_level_up_appsflyer, String resources, int friends) {
        MainActivityBase.shared().getStatisticManager().logLevelUpEvent(level, enable_level_up_appsflyer, resources, friends);
    }

    public static void nativeLogTutorialStartEvent() {
        MainActivityBase.shared().getStatisticManager().logTutorialStartEvent();
    }

    public static void nativeLogTutorialCompleteEvent() {
        MainActivityBase.shared().getStatisticManager().logTutorialCompleteEvent();
    }

    public static void nativeLogScreen(String screenName) {
        MainActivityBase.shared().getStatisticManager().logScreen(screenName);
    }

    public void logScreen(String screenName) {

    }

    /**
     * args must be non-null; keySet on null throws, the catch swallows it, and no tracker gets the
     * event. Every entry reaches eltenix as its value's text. Facebook gets the whole bundle.
     */
    public void logEvent(String name, Bundle args) {
        try {
            DTDCustomEventParameters params = new DTDCustomEventParameters();
            Set<String> keys = args.keySet();
            for (String key : keys) {
                String value = String.valueOf(args.get(key));
                params.add(key, value);
            }
            DTDAnalytics.INSTANCE.customEvent(name, params);
            try {
                mFacebookLogger = AppEventsLogger.newLogger(mContext);
                // Facebook gets the original bundle, not the string-converted parameters.
                mFacebookLogger.logEvent(name, args);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike logEvent, only string and whole-number values are passed on, as strings and ints;
     * other types such as doubles are skipped without error. Longs are narrowed with intValue, as
     * in bundleFromJsonString.
     */
    public void logD2DCustomEvent(String name, Bundle args) {
        try {
            if (args != null) {
                DTDCustomEventParameters params = new DTDCustomEventParameters();
                Set<String> keys = args.keySet();
                for (String key : keys) {
                    Object obj = args.get(key);
                    if (obj instanceof String) {
                        String value = (String) obj;
                        params.add(key, value);
                    } else {
                        if (obj instanceof Integer || obj instanceof Long) {
                            Integer value = ((Number) obj).intValue();
                            params.add(key, value);
                        }
                    }
                }
                DTDAnalytics.INSTANCE.customEvent(name, params);
            } else {
                DTDAnalytics.INSTANCE.customEvent(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDataToTwoTrackers(Map<String, String> values){

    }

    public static void nativeLogPaymentEvent(String data) {

        Bundle bundle = bundleFromJsonString(data);
        MainActivityBase.shared().getStatisticManager().logPaymentEvent(bundle);
    }

    public void logPaymentEvent(Bundle bundle) {
        try {
            // is_sandbox and price must arrive as JSON strings: a numeric JSON value is stored
            // with putInt, getString returns null, parsing throws, and the outer catch drops the
            // whole purchase.
            int isSandbox = Integer.parseInt(bundle.getString("is_sandbox"));
            String transactionId = bundle.getString("token");
            String productId = bundle.getString("key");
            // Null when addProductDetails never stored this key.
            String productTitle = this.InAppProductDetails.get(productId);
            float price = Float.parseFloat(bundle.getString("price"));
            String receipt = bundle.getString("receipt");
            // The receipt may arrive either Base64-encoded or as plain JSON
            try {
                // If decoding or parsing the decoded text fails, the receipt is parsed as plain
                // JSON. If that also fails, the exception reaches the outer catch and nothing is
                // reported.
                String decoded = new String(Base64.decode(receipt, Base64.DEFAULT));
                JSONObject json = new JSONObject(decoded);
            } catch (Exception exception) {
                JSONObject json = new JSONObject(receipt);
            }
            // Only is_sandbox equal to 0 reaches eltenix; AppsFlyer and Firebase below get every
            // purchase.
            if (isSandbox == 0) {
                try {
                    // The currency is fixed as USD for every tracker, whatever the store price's
                    // currency.
                    DTDAnalytics.INSTANCE.realCurrencyPayment(transactionId, price, productId, "USD");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            try {
                Map<String, Object> eventValues = new HashMap();
                // Stored as a Float object; the event-values map accepts any Object.
                eventValues.put("af_revenue", price);
                eventValues.put("af_currency", "USD");

                AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValues);
                if (this.firebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("currency", "USD");
                    // The float is widened to double, so a price of "4.99" reaches Firebase as
                    // about 4.989999771118164.
                    params.putDouble("value", price);
                    params.putString("transaction_id", transactionId);
                    this.firebaseAnalytics.logEvent("purchase", params);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * json must be a JSON object whose values getLong can convert; one value it cannot convert
     * throws before levelUp, and no tracker gets the event.
     */
    public void logLevelUpEvent(int level, int enable_level_up_appsflyer, String json, int friends) {
        try {
            Map<String, Long> resources = new HashMap<String, Long>();
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                long value = obj.getLong(key);
                resources.put(key, value);
            }
            DTDAnalytics.INSTANCE.levelUp(level, resources);
            // AppsFlyer gets a level event only when native code passes a positive flag.
            if (enable_level_up_appsflyer > 0) {
                try {
                    Map<String, Object> eventValues = new HashMap();
                    // Locale.US keeps the digits ASCII: level 7 gives "pl_level_7".
                    String eventName = String.format(Locale.US, "pl_level_%d", level);
                    Log.d(TAG, eventName);

                    AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValues);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            try {
                mFacebookLogger = AppEventsLogger.newLogger(mContext);
                // Facebook gets level_up with the level as the summed value, while Firebase below
                // gets it as a parameter.
                mFacebookLogger.logEvent("level_up", level);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (this.firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putInt("level", level);
                this.firebaseAnalytics.logEvent("level_up", params);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends a named custom event plus tutorial step -1 to eltenix; logTutorialCompleteEvent uses
     * step -2 in the same way.
     */
    public void logTutorialStartEvent() {
        try {

            // If either eltenix call throws, Facebook and Firebase are skipped as well.
            DTDAnalytics.INSTANCE.customEvent("tutorial_start");
            DTDAnalytics.INSTANCE.tutorial(-1);
            try {
                mFacebookLogger = AppEventsLogger.newLogger(mContext);
                mFacebookLogger.logEvent("tutorial_start");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (this.firebaseAnalytics != null) {
                Bundle params = new Bundle();
                // Firebase gets tutorial_begin with no parameters.
                this.firebaseAnalytics.logEvent("tutorial_begin", params);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void logTutorialCompleteEvent() {
        try {

            // Same order and failure handling as logTutorialStartEvent.
            DTDAnalytics.INSTANCE.customEvent("tutorial_complete");
            DTDAnalytics.INSTANCE.tutorial(-2);
            try {
                mFacebookLogger = AppEventsLogger.newLogger(mContext);
                mFacebookLogger.logEvent("tutorial_complete");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (this.firebaseAnalytics != null) {
                Bundle params = new Bundle();
                this.firebaseAnalytics.logEvent("tutorial_complete", params);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This and the other private log helpers below are reached only through their matching static
     * native* methods.
     */
    private void logCommunityEngagementEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("help_type", "ask_collections");
            this.firebaseAnalytics.logEvent("ShareEvent", params);
        }
    }

    /**
     * The Firebase and AppsFlyer parts are checked separately, so either can send without the
     * other.
     */
    private void logInitialCheckoutEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            this.firebaseAnalytics.logEvent("begin_checkout", params);
        }
        if (mContext != null) {
            Map<String, Object> eventValues = new HashMap();
            // AppsFlyer gets the checkout event with an empty value map.
            AppsFlyerLib.getInstance().logEvent(mContext, "af_initiated_checkout", eventValues);
        }
    }

    private void logFacebookInviteFriendsEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            this.firebaseAnalytics.logEvent("InvitesUsers", params);
        }
    }

    private void logInactiveUserBackEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            this.firebaseAnalytics.logEvent("ReturnedUser", params);
        }
    }

    private void logAppOpenEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            this.firebaseAnalytics.logEvent("app_open", params);
        }
    }

    /**
     * Quest start, completion and expiry all use the event name custom_quests; event_type and the
     * differing level key tell them apart. They go through the shared instance's logD2DCustomEvent
     * rather than this.
     */
    private void logQuestStart(String name, int number) {
        Bundle params = new Bundle();
        params.putString("quest_name", name);
        params.putInt("level_start", number);
        params.putString("event_type", "start");
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent("custom_quests", params);
    }

    private void logQuestCompleted(String name, int number) {
        Bundle params = new Bundle();
        params.putString("quest_name", name);
        params.putInt("level_completed", number);
        params.putString("event_type", "complete");
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent("custom_quests", params);
    }

    /**
     * Uses level_expired where the other quest helpers use level_start or level_completed.
     */
    private void logQuestDecay(String name, int number) {
        Bundle params = new Bundle();
        params.putString("quest_name", name);
        params.putInt("level_expired", number);
        params.putString("event_type", "expired");
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent("custom_quests", params);
    }

    /**
     * currencyName must be non-null, because isEmpty runs outside any try. Arguments ("a", 100,
     * "", 0) send only group "a" and silver 100; resource_name needs a non-empty name and index a
     * positive amount.
     */
    private void logIncomeSilver(String incomingVariants, int maxSilverIncome, String currencyName, int currencyIncome) {
        Bundle params = new Bundle();
        params.putString("group", incomingVariants);
        params.putInt("silver", maxSilverIncome);
        if (!currencyName.isEmpty()) {
            params.putString("resource_name", currencyName);
        }
        if (currencyIncome > 0) {
            params.putInt("index", currencyIncome);
        }
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent("income_silver", params);
    }

    /**
     * Sent as basic_event with chest_name and level.
     */
    private void logOpenChest(String name, int level) {
        Bundle params = new Bundle();
        params.putString("chest_name", name);
        params.putInt("level", level);
        MainActivityBase.shared().getStatisticManager().logD2DCustomEvent("basic_event", params);
    }

    private void logSignUpInFacebookEvent() {
        if (this.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            this.firebaseAnalytics.logEvent("sign_up", params);
        }
    }

    /**
     * Static entry points below only forward to the matching private helper on the shared
     * instance.
     */
    public static void nativeLogCommunityEngagementEvent() {
        MainActivityBase.shared().getStatisticManager().logCommunityEngagementEvent();
    }

    public static void nativeLogSignUpInFacebookEvent() {
        MainActivityBase.shared().getStatisticManager().logSignUpInFacebookEvent();
    }

    public static void nativeLogInitialCheckoutEvent() {
        MainActivityBase.shared().getStatisticManager().logInitialCheckoutEvent();
    }

    public static void nativeLogFacebookInviteFriendsEvent() {
        MainActivityBase.shared().getStatisticManager().logFacebookInviteFriendsEvent();
    }

    public static void nativeLogBecameActiveAfterInactivity() {
        MainActivityBase.shared().getStatisticManager().logInactiveUserBackEvent();
    }

    /**
     * Firebase only; the event is skipped while firebaseAnalytics is null.
     */
    public static void nativeLogAppOpenEvent() {
        MainActivityBase.shared().getStatisticManager().logAppOpenEvent();
    }

    public static void nativeLogQuestStart(String name, int number) {
        MainActivityBase.shared().getStatisticManager().logQuestStart(name, number);
    }

    public static void nativeLogQuestCompleted(String name, int number) {
        MainActivityBase.shared().getStatisticManager().logQuestCompleted(name, number);
    }

    public static void nativeLogQuestDecay(String name, int number) {
        MainActivityBase.shared().getStatisticManager().logQuestDecay(name, number);
    }

    /**
     * currencyName is passed through unchanged, so native code must not send null.
     */
    public static void nativeLogIncomeSilver(String incomingVariants, int maxSilverIncome, String currencyName, int currencyIncome) {
        MainActivityBase.shared().getStatisticManager().logIncomeSilver(incomingVariants, maxSilverIncome, currencyName, currencyIncome);
    }

    public static void nativeLogOpenChest(String name, int level) {
        MainActivityBase.shared().getStatisticManager().logOpenChest(name, level);
    }


}
