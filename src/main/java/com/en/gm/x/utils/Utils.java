/*
 * Keeps the Application passed to init in a static field. The other utilities call getContext,
 * which throws NullPointerException until init has run.
 */
package com.en.gm.x.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * Holds the application context for the other utilities.
 */
public final class Utils {

    /**
     * An Application lives as long as the process, so holding it statically keeps no screen alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    private Utils() {
    }

    public static void init(Application app) {
        sApplication = app;
    }

    public static Context getContext() {
        if (sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return sApplication;
    }

    public static String getSystemLanguage() {
        // Language code of the default locale, for example "en" or "zh".
        return Locale.getDefault().getLanguage();
    }
}
