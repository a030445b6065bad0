/*
 * Shows a non-cancellable, full-screen splash and arranges for it to close. show() starts a timer
 * on the main looper that dismisses the dialog after MAX_SHOW_TIME. The dismiss listener stops
 * that timer and calls SplashCallback.onFinish, so an early dismiss from the init flow and the
 * timeout lead to the same single finish.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * The full-screen splash shown while init runs. It closes when the init flow dismisses it, or by
 * itself after MAX_SHOW_TIME; either way SplashCallback.onFinish runs once it has closed.
 */
public class SplashDialog extends BaseDialog<SplashDialog> {

    /**
     * This is in milliseconds, so the splash closes by itself after 3 seconds.
     */
    private static final long MAX_SHOW_TIME = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks find and cancel the pending close.
     */
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SplashDialog(Activity activity, final SplashCallback splashCallback) {
        super(activity, false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling here keeps the timer from firing after an early dismiss.
                mHandler.removeCallbacks(closeTask);
                if (splashCallback != null) {
                    // This runs on every dismiss, so a splash that is shown again finishes again.
                    splashCallback.onFinish();
                }
            }
        });
    }

    @Override
    public View onCreateView() {
        return LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_splash_dialog"), mContext), null);
    }

    @Override
    public void setUiBeforeShow() {
        // With back and outside touches disabled, only dismiss() or the timer can close the
        // splash.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The window is made full screen here, before showing.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show() {
        super.show();
        // Any pending close is removed first, so calling show again restarts the 3-second
        // countdown instead of adding a second one.
        mHandler.removeCallbacks(closeTask);
        mHandler.postDelayed(closeTask, MAX_SHOW_TIME);
    }

    public interface SplashCallback {
        void onFinish();
    }
}
