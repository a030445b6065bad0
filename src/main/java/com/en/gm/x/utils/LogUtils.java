/*
 * Writes debug messages under the tag EnGM; String.valueOf turns a null message into "null"
 * instead of throwing.
 */
package com.en.gm.x.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public final class LogUtils {

    private static final String TAG = "EnGM";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
