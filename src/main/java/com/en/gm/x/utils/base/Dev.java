/*
 * Gathers device identifiers, each in its own try block that turns any failure into "", so callers
 * always get text. The MAC address and IMEI are asked from system services on every call.
 * getClientId reads a UUID from the en_gm_dev preferences and writes a new one only when none is
 * stored.
 */
package com.en.gm.x.utils.base;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device identifiers. Each returns "" when the system does not give it out (missing permission,
 * no such hardware); none of them throws.
 */
public final class Dev {

    private static final String SP_NAME = "en_gm_dev";
    private static final String KEY_CLIENT_ID = "client_id";

    private Dev() {
    }

    /**
     * The Wi-Fi MAC address. Recent systems hide it and answer a fixed placeholder, passed on as is.
     */
    public static String getMacAddress(Context context) {
        try {
            // The application context is used for the Wi-Fi service so the lookup is not tied to
            // an Activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info == null || info.getMacAddress() == null) {
                return "";
            }
            return info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI, only with READ_PHONE_STATE granted and where the system still gives it out.
     */
    public static String getPhoneIMEI(Context context) {
        try {
            // The permission is checked for this process and user id before the telephony calls,
            // which throw SecurityException without it; the catch below covers any other failure.
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from API 26; earlier systems use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made on first call and kept in the app's preferences, so it stays the same for
     * this install.
     */
    public static synchronized String getClientId(Context context) {
        // The method is synchronized so two threads on first use cannot each make and store a
        // different id.
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_CLIENT_ID, "");
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned;
                // clearing app data removes it and the next call makes a new one.
                sp.edit().putString(KEY_CLIENT_ID, id).commit();
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }
}
