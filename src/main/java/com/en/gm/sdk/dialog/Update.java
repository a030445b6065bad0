/*
 * One static entry point builds an UpdateView and gives it a bounce-from-bottom enter animation
 * and a zoom-out exit animation. It turns on the dimmed background and shows it, passing the
 * callback through unchanged.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;

import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;

/**
 * Starts the update screen.
 */
public class Update {

    /**
     * Shows the update screen for the given download URL and text.
     *
     * @param force true when the update may not be skipped
     */
    public static void startUpdate(Activity activity, boolean force, String url, String content, UpdateView.UpdateViewCallback callback) {
        new UpdateView(activity, force, url, content, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }
}
