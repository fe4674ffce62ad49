/*
 * Tests the rewarded-video path of OfferwallManager. nativeInit creates the rewarded ad for a
 * unit, and each test then completes or fails that ad's loads and shows. It idles the main looper
 * so posted callbacks run, then checks what reached the engine through EngineLog, what Firebase
 * recorded, and whether a new load was requested. Every test starts from reset SDK state and a
 * freshly built MainActivity.
 */
package com.lanmenix.RSEngine;

import android.os.Looper;

import com.applovin.mediation.ads.MaxFullscreenAdStandIn;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferwallManagerTest {
    private MainActivity activity;
    private MaxRewardedAd ad;

    /**
     * Keeps only the ad and reward callbacks from the engine log, in their original order, so
     * unrelated engine output never changes the expected strings.
     */
    private static List<String> adCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : EngineLog.lines())
            if (line.startsWith("nativeOnAds") || line.startsWith("nativeOnReceiveReward")) calls.add(line);
        return calls;
    }

    @Before
    public void startAndInit() {
        // The resets come before the activity is built, so that ads and events recorded by an
        // earlier test can't satisfy this test's lookups and assertions.
        AppLovinSdk.reset();
        MaxRewardedAd.reset();
        FirebaseAnalytics.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup, so log lines written while the activity starts are not counted by
        // adCalls.
        EngineLog.clear();
        OfferwallManager.nativeInit("sdk-key", "unit-1", 0);
        // Runs the work nativeInit posted to the main thread; the lookup of the unit's ad on the
        // next line relies on that work having run.
        shadowOf(Looper.getMainLooper()).idle();
        ad = MaxRewardedAd.existing("unit-1");
    }

    @Test
    public void readyVideoPlaysThroughToRewardAndRevenue() {
        assertEquals("max", AppLovinSdk.getInstance(activity).mediationProvider);
        // No load has completed yet, so the engine is told there is no video; the answer is a
        // float, 1f or 0f.
        assertEquals(0f, OfferwallManager.nativeIsHasVideo(), 0f);

        // The network name and revenue given here reappear below as the ad_source and value of the
        // ad_impression event.
        ad.completeLoad("unity", 0.25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, OfferwallManager.nativeIsHasVideo(), 0f);

        OfferwallManager.nativeDoShowVideo("daily_bonus");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("daily_bonus", ad.shownPlacements.get(0));
        // The engine sees start, reward and finish in exactly this order, and nothing else.
        assertEquals("[nativeOnAdsVideoStarted(), nativeOnReceiveReward(30,3), nativeOnAdsVideoFinished()]",
                adCalls().toString());
        FirebaseAnalytics.Event event = FirebaseAnalytics.getInstance(activity).events.get(0);
        assertEquals("ad_impression", event.name);
        assertEquals("unity", event.params.getString("ad_source"));
        assertEquals("unit-1", event.params.getString("ad_unit_name"));
        assertEquals(0.25, event.params.getDouble("value"), 0);
        // The hidden ad asks for the next one at once.
        assertTrue(ad.loadPending);

        OfferwallManager.nativeDoShowMediationDebug();
        // The debugger is shown off the calling thread, so the test polls until the show count
        // reaches 1 instead of asserting at once.
        EngineLog.waitFor(() -> AppLovinSdk.getInstance(activity).mediationDebuggerShown == 1);
    }

    @Test
    public void failedLoadRetriesAfterBackoffAndFailedDisplayReachesTheEngine() {
        // A no-fill failure must not reload immediately; the retry is scheduled on the main
        // looper.
        ad.failLoad(204, "No fill");
        shadowOf(Looper.getMainLooper()).idle();
        int loads = ad.loadRequests;
        // While the retry waits, asking for a video starts no other load.
        assertEquals(0f, OfferwallManager.nativeIsHasVideo(), 0f);
        assertEquals(loads, ad.loadRequests);
        // Advancing the clock by 2 seconds lets the backoff elapse, and exactly one more load
        // request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(loads + 1, ad.loadRequests);

        ad.completeLoad("unity", 0.1);
        // Arms the next show to fail, so the display below reports an error instead of playing.
        ad.failNextShow(-23, "Display failed");
        shadowOf(Looper.getMainLooper()).idle();
        OfferwallManager.nativeDoShowVideo("shop");
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK's display error code -23 reaches the engine as nativeOnAdsError(101), with no
        // start or reward callbacks.
        assertEquals("[nativeOnAdsError(101)]", adCalls().toString());
    }

    @Test
    public void applovinDelegatesLoadTheNextAdAfterAFailedDisplay() {
        MyApplovinRewardedAdDelegate rewarded = new MyApplovinRewardedAdDelegate(null, "unit-r", null);
        MyApplovinInterstitialAdDelegate interstitial = new MyApplovinInterstitialAdDelegate(null, "unit-i", null);
        // The interstitial is the most recently created one, which is the one the delegate
        // constructor just made; the created list is not reset between tests.
        MaxFullscreenAdStandIn[] ads = {MaxRewardedAd.existing("unit-r"),
                MaxInterstitialAd.created.get(MaxInterstitialAd.created.size() - 1)};
        for (MaxFullscreenAdStandIn a : ads) {
            a.completeLoad("unity", 0.1);
            a.failNextShow(-23, "Display failed");
        }
        shadowOf(Looper.getMainLooper()).idle();
        rewarded.showAd("shop");
        interstitial.showAd("shop");
        shadowOf(Looper.getMainLooper()).idle();
        for (MaxFullscreenAdStandIn a : ads)
            assertTrue(a.getAdUnitId(), a.loadPending);
    }
}
