/*
 * Checks that external storage is mounted before asking for its root, so callers get "" rather
 * than a path they cannot use.
 */
package com.en.gm.x.utils;

import android.os.Environment;

import java.io.File;

/**
 * Shared external storage ("SD card") state and path.
 */
public final class SDCardUtils {

    private SDCardUtils() {
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root ending with File.separator, "" when it is not mounted.
     */
    public static String getSDCardPath() {
        if (!isSDCardEnable()) {
            return "";
        }
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            return "";
        }
        // The trailing separator lets callers append a relative name directly, such as root +
        // "game/log.txt".
        return dir.getPath() + File.separator;
    }
}
