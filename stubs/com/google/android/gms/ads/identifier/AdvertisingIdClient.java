package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client. The id is made once per install and
 * kept in the app's private storage; ad tracking is not limited.
 */
public class AdvertisingIdClient {

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }

    /**
     * This works on any thread and never limits tracking, while the Play services method throws
     * IllegalStateException when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return new Info(id, false);
        }
    }
}
