/*
 * Static facade: http() hands out the single HttpManager. The nested Ext keeps the Application and
 * a debug flag in static fields, set at startup and readable from anywhere.
 */
package com.en.gm.x;

import android.app.Application;

import com.en.gm.x.http.HttpManager;

/**
 * Entry point of the HTTP layer: {@link Ext} holds the process-wide setup, {@link #http()} sends requests.
 */
public final class x {

    private x() {
    }

    public static HttpManager http() {
        return HttpManager.getInstance();
    }

    /**
     * Process-wide setup, done once by EnGMGlobal.
     */
    public static class Ext {

        private static Application app;
        /**
         * False until setDebug is called; AppStartTest expects it still false after a normal
         * start.
         */
        private static boolean debug;

        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        public static boolean isDebug() {
            return debug;
        }
    }
}
