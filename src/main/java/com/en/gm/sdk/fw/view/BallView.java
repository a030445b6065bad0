/*
 * An ImageView showing the ball icon that handles every touch itself. On down it records the raw
 * position and reports onDown. Moves are forwarded only after the finger has gone past the system
 * touch slop on either axis, and from then on every move is forwarded. Up and cancel always report
 * onUp. Only an up without a drag counts as a click, which goes through performClick to the click
 * listener.
 */
package com.en.gm.sdk.fw.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.en.gm.sdk.fw.view.listener.BallClickListener;
import com.en.gm.sdk.fw.view.listener.BallTouchListener;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * The floating ball's own view. It tells a tap from a drag: the touch listener gets the down, the
 * moves once the finger has really moved, and the up; a touch that never moved is a click.
 */
public class BallView extends ImageView {

    /**
     * The system's distance in pixels that a finger may wander before a touch counts as a drag.
     */
    private final int touchSlop;
    private BallTouchListener touchListener;
    private BallClickListener clickListener;
    private float downRawX;
    private float downRawY;
    private boolean dragging;

    public BallView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("fw_ball"), context));
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setBallTouchListener(BallTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setBallClickListener(BallClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                if (touchListener != null) {
                    touchListener.onDown(event);
                }
                // Returning true on down is what makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: slop 24, down at (100, 100), move to (110, 130). The y change of 30
                // exceeds 24, so dragging starts and stays on for the rest of the gesture.
                if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging && touchListener != null) {
                    touchListener.onMove(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.onUp(event);
                }
                // A cancel reports onUp but never counts as a click.
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // Reset after onUp has run, so the next gesture starts as a possible tap.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // The base call does the standard click handling, such as sending the accessibility click
        // event and calling any OnClickListener. The ball listener runs after it.
        super.performClick();
        if (clickListener != null) {
            clickListener.onClick();
        }
        return true;
    }
}
