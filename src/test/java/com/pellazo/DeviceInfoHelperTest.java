/*
 * Tests DeviceInfoHelper's answers against the Robolectric device, such as OS version, ids, tablet
 * size, connectivity and phone id with and without permission. It also tests CrossPromoHelper's
 * back handling for its web view. Both helpers rely on the current activity that building
 * MainActivity registers.
 */
package com.pellazo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanmenix.FarmUp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {

    @Test
    public void answersMatchTheDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity registers it as CrossPromoHelper's current activity, which the
        // helpers below read from.
        assertSame(activity, CrossPromoHelper.getCurrentActivity());

        assertEquals(Build.VERSION.RELEASE, DeviceInfoHelper.getOS());
        // getDeviceOS reads the release at call time, so the changed value shows up immediately.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "12.1");
        assertEquals("12.1", DeviceInfoHelper.getDeviceOS());
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, DeviceInfoHelper.getUDID());
        // Both the UDID and the advertising id are the ANDROID_ID here.
        assertEquals(androidId, DeviceInfoHelper.getAdvertisingId());

        // A phone-sized screen, then a 7 inch tablet: 600 x 960 dp at 160 dpi is a 7.07 inch diagonal.
        assertEquals(0f, DeviceInfoHelper.isTablet(), 0);
        // Changing qualifiers makes isTablet recompute from the new screen configuration.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
        assertEquals(1f, DeviceInfoHelper.isTablet(), 0);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, DeviceInfoHelper.getIsConnect());
        // With no active network, the answer drops to 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, DeviceInfoHelper.getIsConnect());

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony is enabled and a device id is set, so only the permission decides the outcome.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE, an empty string is returned instead of the device id.
        assertEquals("", DeviceInfoHelper.getIDTelefonia());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", DeviceInfoHelper.getOpenUDID());
    }

    @Test
    public void backPressGoesBackInTheWebViewThenClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no web view open, back is not handled and 0 is returned.
        assertEquals(0, CrossPromoHelper.onBackPressed());

        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        container.addView(webView);
        // The web view sits in a container inside a root, so closing can be seen as the container
        // leaving the root.
        root.addView(container);
        CrossPromoHelper.mWebView = webView;

        shadowOf(webView).setCanGoBack(true);
        assertEquals(1, CrossPromoHelper.onBackPressed());
        // When the page can go back, back navigates once and reports it was handled.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        assertEquals(1, CrossPromoHelper.onBackPressed());
        // When the page can't go back, the web view's container is removed from the root and the
        // reference is cleared, and 1 is still returned.
        assertEquals(0, root.getChildCount());
        assertNull(CrossPromoHelper.mWebView);
    }
}
