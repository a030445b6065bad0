/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust attribution SDK). Nothing is sent anywhere: the
 * config given to initSdk and every tracked event are kept in memory for tests, sessions
 * (onResume/onPause) are not measured, and getAdid answers an id made once for this install and
 * kept in the app's preferences.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {

    private static final String SP_NAME = "adjust_stand_in";
    private static final String KEY_ADID = "adid";

    private static final List<AdjustEvent> TRACKED_EVENTS = new ArrayList<>();
    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        // Any config is stored, null or invalid included, whereas the Adjust SDK checks the config
        // and ignores one that fails.
        config = adjustConfig;
    }

    /**
     * Delivers the id on the main thread; null when initSdk has not run (as the real SDK has no
     * id then).
     */
    public static void getAdid(final OnAdidReadListener listener) {
        final String adid = readAdid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdidRead(adid);
            }
        });
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (TRACKED_EVENTS) {
            TRACKED_EVENTS.add(event);
        }
    }

    /** Sessions are not measured by this stand-in. */
    public static void onResume() {
    }

    /**
     * Also empty, whereas the Adjust SDK pauses its tracking here.
     */
    public static void onPause() {
    }

    /** For tests: the config passed to initSdk, null before. */
    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    /** For tests: a copy of every event tracked so far, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (TRACKED_EVENTS) {
            return new ArrayList<>(TRACKED_EVENTS);
        }
    }

    /** For tests: forgets the tracked events. */
    public static void clearTrackedEvents() {
        synchronized (TRACKED_EVENTS) {
            TRACKED_EVENTS.clear();
        }
    }

    private static synchronized String readAdid() {
        if (config == null || config.getContext() == null) {
            return null;
        }
        SharedPreferences sp = config.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String adid = sp.getString(KEY_ADID, null);
        if (adid == null) {
            // 32 hex digits, the shape of an Adjust device id.
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ADID, adid).commit();
        }
        return adid;
    }
}
