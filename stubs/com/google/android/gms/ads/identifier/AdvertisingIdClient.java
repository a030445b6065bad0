/*
 * Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services).
 * The advertising id is a device service; here it is a random UUID made once for this install and
 * kept in the app's preferences, so every call answers the same id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String SP_NAME = "gms_ads_stand_in";
    private static final String KEY_AD_ID = "advertising_id";

    private AdvertisingIdClient() {
    }

    /**
     * This stub never throws its declared exceptions and runs on any thread; the Play services
     * method throws IllegalStateException when called on the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_AD_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_AD_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
