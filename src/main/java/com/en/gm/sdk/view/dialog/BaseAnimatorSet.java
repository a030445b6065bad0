package com.en.gm.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation a dialog plays on its content view when it shows or closes. Subclasses add their
 * animators to {@link #animatorSet} in {@link #setAnimation(View)}.
 */
public abstract class BaseAnimatorSet {

    protected long duration = 300;
    protected AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Adds this animation's animators for the given view to animatorSet.
     */
    public abstract void setAnimation(View view);

    /**
     * Puts the view back to its plain state and plays the animation on it. The listener, when not
     * null, hears when the animation ends.
     */
    public void playOn(View view, Animator.AnimatorListener listener) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Stops the animation where it is, so another one can take over the view.
     */
    public void cancel() {
        animatorSet.cancel();
    }
}
