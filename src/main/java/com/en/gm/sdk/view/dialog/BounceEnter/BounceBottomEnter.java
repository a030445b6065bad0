/*
 * Builds the show animation for a dialog view. Over 400 ms the view rises from below into place
 * and fades in, and an overshoot takes it past zero before it settles. Both animators go into the
 * inherited animatorSet.
 */
package com.en.gm.sdk.view.dialog.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.en.gm.sdk.view.dialog.BaseAnimatorSet;

/**
 * Show animation: the dialog slides up from below, goes a little past its place and settles back.
 */
public class BounceBottomEnter extends BaseAnimatorSet {

    public BounceBottomEnter() {
        duration = 400;
    }

    @Override
    public void setAnimation(View view) {
        // 250 dp turned into pixels, for example 750 px at density 3.0, so the start offset looks
        // the same on every screen.
        float distance = 250 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY", distance, 0f);
        // Tension 1.5 sets how far past its resting position the slide runs before it comes back.
        slide.setInterpolator(new OvershootInterpolator(1.5f));
        animatorSet.playTogether(slide, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
