/*
 * Reads device and app facts through the Activity stored in CrossPromoHelper and reports them as
 * strings, 1/0 ints or 1.0/0.0 floats. The lookups cover the display, settings, connectivity,
 * telephony, network interfaces and the package manager. Most getters catch Exception and return a
 * fallback such as "", "en", "1.0.0", "0" or 0, so a missing activity yields a default.
 * getDeviceWasRebooted, hasTelephony and the openUrl call itself are not wrapped this way.
 * setCurrentActivity must therefore run before any of these are called.
 */
package com.pellazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfoHelper {

    /**
     * Last connectivity answer, 1 or 0. getIsConnect returns it unchanged when its lookup throws,
     * so a failure repeats the previous result, which is 0 before any successful lookup.
     */
    static int mLastConnectState = 0;
    /**
     * Starts true; unlockBackBtn is the only code here that changes it.
     */
    static Boolean mIsLockBackBtn = true;

    /**
     * Gives pixel width then height, for example "1080x1920", or "" when no activity is set.
     */
    static public String getScreenResolution() {
        String strResult = "";
        try {
            Display display = CrossPromoHelper.getCurrentActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            strResult = outMetrics.widthPixels + "x" + outMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    static public String getDeviceOS() {
        String strResult = "";
        try {
            strResult = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    static public String getSystemLocale() {
        String strResult = "en";
        try {
            strResult = java.util.Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Returns 1.0 when the screen diagonal in inches is at least 7, otherwise 0.0. For example,
     * 1200x1920 at 240 dpi gives 5 by 8 inches, a diagonal of about 9.43, so 1.0. 1080x1920 at 480
     * dpi gives 2.25 by 4, a diagonal of about 4.59, so 0.0.
     */
    static public float isTablet() {
        float fVal = 0.0f;
        try {
            Display display = CrossPromoHelper.getCurrentActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            double widthX = (double) metrics.widthPixels / metrics.densityDpi;
            double widthY = (double) metrics.heightPixels / metrics.densityDpi;
            //Calculate the diagonal size
            double diagonalSize = Math.sqrt(widthX * widthX + widthY * widthY);
            if (diagonalSize >= 7.0) {
                fVal = 1.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fVal;
    }

    static public String getUDID() {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(CrossPromoHelper.getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    static public int getIsConnect() {
        try {
            android.net.NetworkInfo netInfo = ((android.net.ConnectivityManager) CrossPromoHelper.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A null active network counts as disconnected.
            mLastConnectState = (netInfo != null && netInfo.isConnected()) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLastConnectState;
    }

    /**
     * Reports seconds since boot, sleep included. The long division drops the fraction before
     * widening to float, so 12345 ms gives 12.0.
     */
    static public float getLastRebootTime() {
        float fSec = 0;
        try {
            long millisecondsSinceBoot = SystemClock.elapsedRealtime();
            fSec = millisecondsSinceBoot / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fSec;
    }

    static public void unlockBackBtn() {
        mIsLockBackBtn = false;
    }

    /**
     * Wall-clock time minus elapsed time since boot is the boot moment in wall-clock milliseconds.
     * The method compares that with the value saved by the previous call, then saves the new one.
     * It has no try block, so a missing activity throws to the caller.
     */
    public static float getDeviceWasRebooted() {
        SharedPreferences appSharedPrefs = CrossPromoHelper.getCurrentActivity().getApplicationContext()
                .getSharedPreferences("Fup_timedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // A jump of more than 100 ms counts as a reboot. On the first call the stored default is
        // 0, so the result is 1.0. Moving the wall clock forward also raises the delta, while
        // moving it back gives 0.
        boolean bDidReboot = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) -
                            appSharedPrefs.getLong("time_oldDelta", 0) > 100;

        prefsEditor.putLong("time_oldDelta", System.currentTimeMillis() - SystemClock.elapsedRealtime());
        // commit writes synchronously, so an immediate second call already compares against the
        // new delta and returns 0.
        prefsEditor.commit();
        if (bDidReboot) {
            return 1.0f;
        }
        return 0;
    }

    /**
     * Drops the manufacturer when the model already starts with it (case-sensitive). For example,
     * manufacturer "samsung" with model "SM-G" gives "Samsung SM-G".
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            }
            return capitalize(manufacturer) + " " + model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * null or empty gives "". A string that already starts uppercase is returned as is; otherwise
     * only the first character is uppercased.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Calls hasSystemFeature through reflection. A missing TelephonyManager or PackageManager, any
     * exception in the call, or a non-Boolean result all give false.
     */
    public static boolean hasTelephony(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        boolean hasTelephonyFeature = false;
        try {
            Method method = packageManager.getClass().getMethod("hasSystemFeature", String.class);
            Object obj = method.invoke(packageManager, PackageManager.FEATURE_TELEPHONY);
            if (obj instanceof Boolean) {
                hasTelephonyFeature = (Boolean) obj;
            }
        } catch (Exception e) {
        }

        return hasTelephonyFeature;
    }

    /**
     * Returns the telephony device ID only when the manager exists, the telephony feature is
     * present and READ_PHONE_STATE is granted. In every other case, or when the call throws, the
     * result stays "".
     */
    static public String getIDTelefonia() {
        String deviceId = "";
        TelephonyManager manager = null;
        try {
            manager = (TelephonyManager) CrossPromoHelper.getCurrentActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (manager != null && hasTelephony(CrossPromoHelper.getCurrentActivity()) &&
                    ActivityCompat.checkSelfPermission(CrossPromoHelper.getCurrentActivity(),
                            android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = manager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * getDeviceName already catches its own exceptions, so this usually just passes its result
     * through.
     */
    static public String getDeviceModel() {
        String model = null;
        try {
            model = getDeviceName();
        } catch (Exception e) {
            model = "";
            e.printStackTrace();
        }
        return model;
    }

    static public String getOS() {
        String os = null;
        try {
            os = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
            os = "";
        }
        return os;
    }

    /**
     * Posts to the UI thread because it starts an activity. The getCurrentActivity call happens
     * before any try, so a null activity throws here in the caller's thread.
     */
    static public void openUrl(final String url) {
        CrossPromoHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strUrl = url;
                    if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://") && !strUrl.startsWith("market://")) {
                        strUrl = "http://" + strUrl;
                    }
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    // Request code 1 reaches the activity's onActivityResult when the viewer
                    // returns.
                    CrossPromoHelper.getCurrentActivity().startActivityForResult(openURL, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the telephony ID from getIDTelefonia, not a generated identifier.
     */
    static public String getOpenUDID() {
        return getIDTelefonia();
    }

    /**
     * Returns Settings.Secure.ANDROID_ID through getUDID.
     */
    static public String getAdvertisingId() {
        return getUDID();
    }

    /**
     * Scans all interfaces and picks one by priority: wlan0 gives 2, eth0 gives 1 and any other
     * gives 0. Because the starting priority is -1, the first interface with a hardware address is
     * taken even if it is neither. A failure while listing interfaces keeps whatever was chosen so
     * far.
     */
    static public String getMacAddress() {
        String macAddress = "";
        int priority = -1;
        try {
            for (NetworkInterface nInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] macBytes = nInterface.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res = new StringBuilder();
                for (int i = 0; i < macBytes.length; i++) {
                    // Each byte becomes two uppercase hex digits followed by a colon, so bytes
                    // 0x0A and 0xFF build "0A:FF:". The trailing colon is removed below.
                    res.append(String.format("%02X:", macBytes[i]));
                }
                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }

                int currPriority = 0;
                if (nInterface.getName().compareTo("wlan0") == 0) {
                    currPriority = 2;
                } else if (nInterface.getName().compareTo("eth0") == 0) {
                    currPriority = 1;
                }

                // Strict comparison means that among equal priorities the first interface listed
                // wins.
                if (currPriority > priority) {
                    priority = currPriority;
                    macAddress = res.toString();
                }
            }
        } catch (Exception e) {
            // silently ignore exception
        }
        Log.d("cocos2dx", "mac address: " + macAddress);
        return macAddress;
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws or versionName is null.
     */
    static public String getAppVersion() {
        String versionName = "1.0.0";

        try {
            PackageInfo info = CrossPromoHelper.getCurrentActivity().getPackageManager()
                                                .getPackageInfo(CrossPromoHelper.getCurrentActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            return "1.0.0";
        }

        if (versionName == null) {
            Log.e("AppActivity", "getAppVersion NULL error");
            return "1.0.0";
        }

        return versionName;
    }


    /**
     * The integer versionCode is returned as text, and "0" is returned if the package lookup
     * throws.
     */
    static public String getBuildVersion() {
        String buildVersion = "0";

        try {
            PackageInfo info = CrossPromoHelper.getCurrentActivity().getPackageManager()
                    .getPackageInfo(CrossPromoHelper.getCurrentActivity().getPackageName(), 0);
            buildVersion = String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }

        if (buildVersion == null) {
            Log.e("AppActivity", "getBuildVersion NULL error");
            return "0";
        }

        return buildVersion;
    }


    static public String getSysLocale() {
        String strResult = "en";
        try {
            strResult = java.util.Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    static public String getTimeZone() {
        String strResult = "";
        try {
            strResult = java.util.TimeZone.getDefault().getID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Fixed answers: this always reports 0, and the push and email hooks below do nothing or
     * return "".
     */
    static public int getIsObbDownloaded() {
        return 0;
    }

    static public void openEmail(String s) {
    }

    static public void startPushInit() {}

    static public String getPushId() { return "";}

    static public void pushNotification(String title) {

    }

    static public String getRegistrationId() {
        return "";
    }
}
