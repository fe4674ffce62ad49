/*
 * Returns a device identifier kept in a private file named by STORE_FOR_UDID. Lookup tries the
 * local file first, then the same relative path inside other installed apps' data directories, and
 * finally a new random UUID. Whenever the local file gave nothing, the chosen value is written to
 * the local file so that later calls read it directly. A null context yields null.
 */
package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ElteNixUdid {

    public static final String TAG = "ElteNixUdid";
    private static final String STORE_FOR_UDID = "store_for_udid";

    public static String getCustomUDID(Context context) {
        if (context == null) {
            return null;
        }
        String udid = loadUDIDLocally(context, STORE_FOR_UDID);
        if (udid == null) {
            udid = findUDIDInOtherApps(context, STORE_FOR_UDID);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
            }
            // Saving here means the first call's value, including a fresh UUID, is reused on later
            // calls.
            IOUtils.saveString(context, STORE_FOR_UDID, udid);
        }
        return udid;
    }

    private static String loadUDIDLocally(Context context, String localData) {
        // getFileStreamPath resolves the name inside this app's private files directory.
        File file = context.getFileStreamPath(localData);
        if (file.exists()) {
            return IOUtils.loadString(file);
        }

        return null;
    }

    // Looks for the same file inside the data directories of other installed apps,
    // falling back to the local file if it exists.
    private static String findUDIDInOtherApps(Context context, String localData) {
        File localFile = context.getFileStreamPath(localData);
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The canonical form makes the prefix test against dataDir compare resolved paths.
            String canonicalPath = localFile.getCanonicalPath();
            if (appInfo != null && canonicalPath.startsWith(appInfo.dataDir)) {
                // E.g. dataDir "/data/data/x" and path "/data/data/x/files/store_for_udid" leave
                // "/files/store_for_udid", which is then appended to each app's dataDir.
                String relativePath = canonicalPath.substring(appInfo.dataDir.length());
                List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
                if (installedApps != null) {
                    for (ApplicationInfo info : installedApps) {
                        File file = new File(info.dataDir, relativePath);
                        // The first existing file wins, so installed-app order decides between
                        // several.
                        if (file.exists()) {
                            localFile = file;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (localFile.exists()) {
                return IOUtils.loadString(localFile);
            }
        }

        return null;
    }

}
