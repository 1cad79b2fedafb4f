// Stand-in for Google Play services' advertising id client, which is not served here. It answers
// one random id per device, kept in a preferences file of its own together with the
// limit-ad-tracking flag, which is false unless something sets it in that file.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS_FILE_NAME = "advertising-id";
    private static final String KEY_ID = "id";
    private static final String KEY_LIMIT_AD_TRACKING = "limitAdTracking";

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id, prefs.getBoolean(KEY_LIMIT_AD_TRACKING, false));
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
