package com.en.gm.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: a title-less dialog on a transparent window whose content comes from
 * {@link #onCreateView()}. {@link #setUiBeforeShow()} runs once the content exists and before the
 * dialog first shows; a dismiss() made there keeps the dialog from showing at all. The show
 * animation plays on the content when the dialog shows, and dismiss() plays the close animation
 * before the dialog really closes.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;

    private View mContentView;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    /** True while show() builds the content and runs setUiBeforeShow. */
    private boolean mCreating;
    private boolean mDismissWhileCreating;
    /** True while the close animation plays, so further dismiss() calls do nothing. */
    private boolean mDismissing;

    public BaseDialog(Context context) {
        this(context, true);
    }

    /**
     * @param cancel whether the back key and a touch outside close the dialog
     */
    public BaseDialog(Context context, boolean cancel) {
        super(context);
        mContext = context;
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * isPortraitLand is taken for the callers that pass it; the dialog sizes itself to its content
     * in either orientation.
     */
    public BaseDialog(Context context, boolean cancel, boolean isPortraitLand) {
        this(context, cancel);
    }

    /**
     * Builds the dialog's content view.
     */
    public abstract View onCreateView();

    /**
     * Sets up the content (texts, listeners, cancel rules) before the dialog shows.
     */
    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentView = onCreateView();
        setContentView(mContentView);
        setUiBeforeShow();
    }

    @Override
    public void show() {
        mCreating = true;
        try {
            create();
        } finally {
            mCreating = false;
        }
        if (mDismissWhileCreating) {
            mDismissWhileCreating = false;
            return;
        }
        super.show();
        mDismissing = false;
        if (mShowAnim != null && mContentView != null) {
            mShowAnim.playOn(mContentView, null);
        }
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            if (mCreating) {
                mDismissWhileCreating = true;
            }
            return;
        }
        if (mDismissing) {
            return;
        }
        if (mDismissAnim == null || mContentView == null) {
            super.dismiss();
            return;
        }
        mDismissing = true;
        if (mShowAnim != null) {
            mShowAnim.cancel();
        }
        mDismissAnim.playOn(mContentView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDismissing = false;
                BaseDialog.super.dismiss();
            }
        });
    }

    /**
     * Sets the animation played on the content when the dialog shows.
     */
    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return self();
    }

    /**
     * Sets the animation played on the content before the dialog closes.
     */
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return self();
    }

    /**
     * Turns the dimming of what lies behind the dialog on or off.
     */
    public T dimEnabled(boolean isDimEnabled) {
        if (isDimEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return self();
    }

    /**
     * Places the dialog's window by gravity and offset, and shows the dialog if it is not showing
     * yet and not already on its way to showing.
     */
    public void showAtLocation(int gravity, int x, int y) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        getWindow().setAttributes(lp);
        if (!mCreating && !isShowing()) {
            show();
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
