/*
 * Shows LENGTH_SHORT toasts with the context from Utils, so Utils.init must have run.
 * showShortSafe queues the work on a main-looper handler, while showShort runs at once on the
 * caller's thread.
 */
package com.en.gm.x.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts with the application context.
 */
public final class ToastUtils {

    /**
     * Made once when the class loads; the main looper exists from app start, so posting to it
     * works from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void showShortSafe(final CharSequence text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                showShort(text);
            }
        });
    }

    /**
     * Must be called on the main thread.
     */
    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
