/*
 * Both queries use system services from the context held by Utils, so Utils.init must come first.
 * A missing service gives false or "" instead of an exception.
 */
package com.en.gm.x.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state: whether a network is connected, and the mobile operator's name.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Only the active network counts, and connected means it can carry data now, not merely that
     * Wi-Fi or mobile data is switched on.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The registered operator's name, "" when unknown (no SIM, no telephony).
     */
    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // Read even when no SIM is present; that case gives "" or null, and null becomes "".
        String name = tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
