/*
 * Both lookups go through the PackageManager of the context held by Utils, so Utils.init must have
 * run first or they throw NullPointerException. A package that cannot be found gives the
 * documented "" or null instead of an exception.
 */
package com.en.gm.x.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the version name of an installed package and the application's own meta-data.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The versionName of the package, "" when it is not installed or has none.
     */
    public static String getAppVersionName(String packageName) {
        try {
            // Flags 0 ask only for the basic package info, which already includes versionName.
            PackageInfo info = Utils.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The meta-data value under key in the application's manifest entry as text, null when absent.
     */
    public static String getMetaData(String key) {
        try {
            // Without GET_META_DATA the metaData bundle stays null.
            ApplicationInfo info = Utils.getContext().getPackageManager()
                    .getApplicationInfo(Utils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // Non-text values come back as text, for example an integer 12 in the manifest gives
            // "12".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
