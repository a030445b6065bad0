/*
 * Keeps one floating ball view, and at most one menu view, on the activity's content FrameLayout.
 * Bus events decide whether the ball is wanted (ballShown), and handleOnPause and handleOnResume
 * decide whether it may be on screen (paused); the ball is added only when both allow it.
 * BallView's touch callbacks drag the ball by changing its layout margins, and the final spot is
 * saved to EnGMData when a drag ends. A click toggles the menu, which is placed beside the ball.
 * After destroy the activity is null, so later show calls find no content view and do nothing.
 */
package com.en.gm.sdk.fw;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.en.gm.event.Bus;
import com.en.gm.event.annotation.BusReceiver;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.fw.view.BallItemView;
import com.en.gm.sdk.fw.view.BallMenuView;
import com.en.gm.sdk.fw.view.BallView;
import com.en.gm.sdk.fw.view.listener.BallClickListener;
import com.en.gm.sdk.fw.view.listener.BallTouchListener;

/**
 * The floating ball over the game's activity. It shows on {@link JSBallEv#TO_SHOW} when the init
 * answer and the login turned it on and a user is logged in, and hides on {@link JSBallEv#TO_HIDE}.
 * The ball can be dragged (its place is kept in EnGMData) and a tap opens or closes the
 * {@link BallMenuView} beside it. A pause hides it; a resume brings it back if it was shown.
 */
public class FWManager {

    /**
     * Both the ball's width and height; dp() turns this into pixels.
     */
    private static final int BALL_SIZE_DP = 48;

    private Activity mActivity;
    private BallView ballView;
    private BallMenuView menuView;
    /** Whether the ball is meant to be on screen (kept across a pause). */
    private boolean ballShown = false;
    /**
     * True between handleOnPause and handleOnResume. A TO_SHOW event arriving then only sets
     * ballShown, and the resume puts the ball on screen.
     */
    private boolean paused = false;

    /**
     * The ball's margin minus the finger's raw screen position at touch down. Adding it to later
     * raw positions keeps the same point of the ball under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * True once a drag move arrived in the current gesture; only then is the position saved.
     */
    private boolean moved;

    public FWManager(Activity activity) {
        mActivity = activity;
    }

    @BusReceiver
    public void onBallEvent(JSBallEv ev) {
        if (ev.getAction() == JSBallEv.TO_SHOW) {
            // All four checks must pass. If any fails the event is ignored and ballShown keeps
            // whatever value it had.
            if (EnGMData.getFwGameSwitchStatus() && EnGMData.getFwSwitchStatus()
                    && EnGMCore.isSdkLogined() && EnGMData.getSdkUser() != null) {
                ballShown = true;
                if (!paused) {
                    showBall();
                }
            }
        } else if (ev.getAction() == JSBallEv.TO_HIDE) {
            ballShown = false;
            // hideBall also closes the menu, so both disappear together.
            hideBall();
        }
    }

    public void handleOnPause() {
        paused = true;
        // ballShown is left as it is, so handleOnResume can put the ball back.
        hideBall();
    }

    public void handleOnResume() {
        paused = false;
        if (ballShown) {
            showBall();
        }
    }

    /**
     * Removes the ball and stops listening to the Bus.
     */
    public void destroy() {
        // Clearing ballShown first means a later resume will not try to show the ball again.
        ballShown = false;
        hideBall();
        Bus.getDefault().unregister(this);
        ballView = null;
        mActivity = null;
    }

    /**
     * Returns null once destroy has cleared the activity; every caller returns early on null.
     */
    private FrameLayout getContentView() {
        if (mActivity == null) {
            return null;
        }
        return (FrameLayout) mActivity.findViewById(android.R.id.content);
    }

    private void showBall() {
        FrameLayout content = getContentView();
        if (content == null) {
            return;
        }
        // The view and its listeners are made once and reused; later shows only re-add the same
        // view.
        if (ballView == null) {
            ballView = new BallView(mActivity);
            ballView.setBallTouchListener(new BallTouchListener() {
                @Override
                public void onDown(MotionEvent event) {
                    onBallDown(event);
                }

                @Override
                public void onMove(MotionEvent event) {
                    onBallMove(event);
                }

                @Override
                public void onUp(MotionEvent event) {
                    onBallUp();
                }
            });
            ballView.setBallClickListener(new BallClickListener() {
                @Override
                public void onClick() {
                    onBallClick();
                }
            });
        }
        // The parent check stops a repeated show from adding the view twice, since a view can have
        // only one parent.
        if (ballView.getParent() == null) {
            int size = dp(BALL_SIZE_DP);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
            int x = EnGMData.getFWLastX();
            int y = EnGMData.getFWLastY();
            // Both coordinates at zero or below count as nothing saved. Example: on a display 1920
            // pixels tall, the ball starts at x 0, y 640.
            if (x <= 0 && y <= 0) {
                // Nothing saved yet: the left edge, a third of the way down.
                x = 0;
                y = mActivity.getResources().getDisplayMetrics().heightPixels / 3;
            }
            // Clamps negative saved values to the left and top edges.
            lp.leftMargin = Math.max(0, x);
            lp.topMargin = Math.max(0, y);
            content.addView(ballView, lp);
        }
    }

    private void hideBall() {
        // Closing the menu first means it never stays on screen without the ball.
        closeMenu();
        if (ballView != null && ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
    }

    private void onBallClick() {
        if (menuView != null) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        FrameLayout content = getContentView();
        if (content == null || ballView == null || ballView.getParent() == null) {
            return;
        }
        // A fresh menu is built on every open; closeMenu drops the old one by clearing the field.
        menuView = new BallMenuView(mActivity).buildItemView();
        // A menu action closes the menu.
        setMenuActionDone(menuView);

        FrameLayout.LayoutParams ballLp = (FrameLayout.LayoutParams) ballView.getLayoutParams();
        int ballSize = ballLp.width;
        // UNSPECIFIED measuring gives the menu's natural size before it is attached, which the
        // placement below needs.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int menuWidth = menuView.getMeasuredWidth();
        int menuHeight = menuView.getMeasuredHeight();
        // Before the first layout the content frame can report a size of 0; the display size is
        // used in that case.
        int parentWidth = content.getWidth() > 0 ? content.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
        int parentHeight = content.getHeight() > 0 ? content.getHeight() : mActivity.getResources().getDisplayMetrics().heightPixels;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        // On the side of the ball that has more room.
        if (ballLp.leftMargin + ballSize / 2 < parentWidth / 2) {
            lp.leftMargin = ballLp.leftMargin + ballSize;
        } else {
            lp.leftMargin = Math.max(0, ballLp.leftMargin - menuWidth);
        }
        // Lines the menu's top up with the ball, but moves it up so its bottom stays inside.
        // Example: height 1800, menu height 600, ball top 1500 gives a menu top of 1200.
        lp.topMargin = Math.max(0, Math.min(ballLp.topMargin, parentHeight - menuHeight));
        content.addView(menuView, lp);
    }

    /**
     * Walks the menu's view tree depth first and gives each BallItemView a callback that closes
     * the menu. A BallItemView's own children are not visited, because the first branch matches
     * it.
     */
    private void setMenuActionDone(View view) {
        if (view instanceof BallItemView) {
            ((BallItemView) view).setOnActionDone(new Runnable() {
                @Override
                public void run() {
                    closeMenu();
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setMenuActionDone(group.getChildAt(i));
            }
        }
    }

    private void closeMenu() {
        if (menuView != null && menuView.getParent() != null) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        // Cleared even when the menu was not attached, so a null menuView always means closed for
        // onBallClick's toggle.
        menuView = null;
    }

    private void onBallDown(MotionEvent event) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ballView.getLayoutParams();
        // Example: leftMargin 100 with the finger at raw x 130 gives an offset of -30; when the
        // finger reaches 330, the margin becomes 300.
        touchOffsetX = lp.leftMargin - event.getRawX();
        touchOffsetY = lp.topMargin - event.getRawY();
        moved = false;
    }

    private void onBallMove(MotionEvent event) {
        // The first drag move closes the menu, since the menu was placed next to the ball's old
        // position.
        if (!moved) {
            moved = true;
            closeMenu();
        }
        FrameLayout content = getContentView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ballView.getLayoutParams();
        int x = Math.round(event.getRawX() + touchOffsetX);
        int y = Math.round(event.getRawY() + touchOffsetY);
        // Keeps the whole ball inside the frame on the right and bottom edges; the max(0, …) below
        // handles the left and top. If the frame has no size yet, only the lower bounds apply.
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
            x = Math.min(x, content.getWidth() - lp.width);
            y = Math.min(y, content.getHeight() - lp.height);
        }
        lp.leftMargin = Math.max(0, x);
        lp.topMargin = Math.max(0, y);
        // Setting the params again requests a layout, which makes the new margins show on screen.
        ballView.setLayoutParams(lp);
    }

    private void onBallUp() {
        // A plain tap never overwrites the saved position.
        if (moved) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ballView.getLayoutParams();
            EnGMData.setFwLastX(lp.leftMargin);
            EnGMData.setFwLastY(lp.topMargin);
        }
        moved = false;
    }

    /**
     * Rounds dp times density. Example: at density 3, 48 dp becomes 144 pixels.
     */
    private int dp(int value) {
        return Math.round(value * mActivity.getResources().getDisplayMetrics().density);
    }
}
