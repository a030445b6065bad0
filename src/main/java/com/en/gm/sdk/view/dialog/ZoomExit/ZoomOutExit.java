/*
 * Builds the close animation for a dialog view. Over 200 ms it scales both axes from full size to
 * 30% and fades to transparent, with all three animators running together in the inherited
 * animatorSet.
 */
package com.en.gm.sdk.view.dialog.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.en.gm.sdk.view.dialog.BaseAnimatorSet;

/**
 * Close animation: the dialog shrinks and fades out.
 */
public class ZoomOutExit extends BaseAnimatorSet {

    public ZoomOutExit() {
        duration = 200;
    }

    @Override
    public void setAnimation(View view) {
        // X and Y get the same values, so the view keeps its proportions while it shrinks.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
