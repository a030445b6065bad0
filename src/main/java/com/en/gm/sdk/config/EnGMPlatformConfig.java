/*
 * Reads the splash switch from the assets config once, in the constructor, and keeps it as a
 * string. init() builds a new instance each call, so each call reads the file again. A missing
 * file, a missing key or an empty value all give "0".
 */
package com.en.gm.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.en.gm.x.utils.base.TUitls;

import java.io.File;
import java.util.Properties;

/**
 * Platform switches from assets/en/gm.ini (the file EnGMSDKConfig reads): gmShowSplash, "1" shows
 * the splash.
 */
public class EnGMPlatformConfig {

    /**
     * On Android, File.separator is "/", so this is the asset path en/gm.ini.
     */
    private static final String CONFIG_FILE_NAME = "en" + File.separator + "gm.ini";

    private String showSplash;

    private EnGMPlatformConfig(Context context) {
        Properties properties = TUitls.readAssetsConfig(context, CONFIG_FILE_NAME);
        // A null Properties, meaning the file could not be read, is handled the same as a missing
        // key.
        String value = properties == null ? null : properties.getProperty("gmShowSplash");
        // The value is trimmed only after the emptiness check, so a value of only spaces gives ""
        // rather than "0".
        showSplash = TextUtils.isEmpty(value) ? "0" : value.trim();
    }

    public static EnGMPlatformConfig init(Context context) {
        return new EnGMPlatformConfig(context);
    }

    /**
     * "0" when the key is absent.
     */
    public String getShowSplash() {
        return showSplash;
    }
}
