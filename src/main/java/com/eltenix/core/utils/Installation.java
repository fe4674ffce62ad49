/*
 * Detects whether the app runs for the first time by checking for a marker file in the app's
 * private files directory. isNewInstall creates the file through writeInstallationFile when it is
 * absent. Otherwise it reads the file's content through readInstallationFile into the shared
 * static sID, and once sID is set, later calls skip the file check entirely.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Installation {

    private static final String INSTALLATION_NAME = "eltenix_android";
    /**
     * Holds the marker file's content after a successful read; non-null means the install was
     * already found not to be new.
     */
    private static String sID = null;

    private Installation() { }

    /**
     * Synchronized so that two threads cannot both find the file missing and both report a new
     * install. Only the call that creates the file returns true; an IOException is logged and
     * yields false.
     */
    public synchronized static boolean isNewInstall(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION_NAME);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                    return true;
                } else {
                    sID = readInstallationFile(installation);
                }
            } catch (IOException e) {
                CoreLog.e("ElteNix", "Runtime exception in method 'isNewInstall'");
            }
        }
        return false;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = null;
        byte[] bytes = null;
        try {
            f = new RandomAccessFile(installation, "r");
            // The buffer is sized to the whole file so that readFully loads it in one pass.
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);

        } catch (Exception e) {
            CoreLog.e("ElteNix", e.getMessage());
        } finally {
            if (f != null)
                f.close();
        }

        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            out.write("install".getBytes());
        } catch (Exception e) {
            CoreLog.e("ElteNix", e.getMessage());
        } finally {
            if (out != null)
                out.close();
        }
    }
}
