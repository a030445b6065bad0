/*
 * Three standalone helpers with no shared state. readAssetsConfig parses a key=value file from the
 * APK's assets as UTF-8, and getLanguageCode builds a tag from the default Locale.
 * getNetWorkTypeName classifies the active connection through the ConnectivityManager of
 * Utils.getContext().
 */
package com.en.gm.x.utils.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.en.gm.x.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads config files from assets, and reports the system language and network type.
 */
public final class TUitls {

    /**
     * Static helpers only; never instantiated.
     */
    private TUitls() {
    }

    /**
     * The properties in assets/file (UTF-8), null when the file cannot be read.
     */
    public static Properties readAssetsConfig(Context context, String file) {
        InputStream in = null;
        try {
            in = context.getAssets().open(file);
            Properties properties = new Properties();
            // Reading through a UTF-8 reader instead of Properties.load(InputStream), which
            // decodes as ISO-8859-1, keeps non-Latin values intact.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        } catch (IOException e) {
            // A missing file and a read failure both end here, so callers get null rather than an
            // empty Properties and must check for it.
            return null;
        } finally {
            // Closing in finally covers both the return and the failure path; a failed close is
            // ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The system language with its country when there is one, e.g. "en_US" or "fr".
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale with no country gives just the language, e.g. "fr" rather than "fr_".
        if (country == null || country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + country;
    }

    /**
     * "WIFI", "MOBILE", "NONE" when not connected, otherwise the system's type name (e.g. "ETHERNET").
     */
    public static String getNetWorkTypeName() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Locale.US keeps the upper-casing independent of the device language, so a
                // Turkish locale cannot change letters such as 'i'.
                String name = info.getTypeName();
                return name == null ? "NONE" : name.toUpperCase(Locale.US);
        }
    }
}
