/*
 * A single main-looper Handler serves both overloads. The Context overload prefers
 * Activity.runOnUiThread and otherwise falls back to the plain overload.
 */
package com.jalnonex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread: at once when the caller is already on it, otherwise posted to
 * the main Looper.
 */
public class TaskUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; running inline there
        // keeps the task synchronous instead of queueing it behind pending messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * An Activity runs the task through runOnUiThread; any other context, or null, uses the main
     * Looper.
     */
    public static void runOnMainThread(Runnable runnable, Context context) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            runOnMainThread(runnable);
        }
    }
}
