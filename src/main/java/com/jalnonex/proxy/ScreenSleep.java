/*
 * One instance serves one game window. The activity forwards focus changes and touch events to it,
 * and each touch reschedules a single idle task on the main looper. keepOn mirrors the flag last
 * applied, so repeated touches change the window only once.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Keeps the screen on while the game is played: focus and every touch keep the game window's
 * FLAG_KEEP_SCREEN_ON set, and it is cleared after IDLE_MS without a touch or when focus is lost.
 */
public class ScreenSleep {
	/**
	 * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
	 */
	private static final long IDLE_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable idleTask = () -> setKeepScreenOn(false);
	private boolean keepOn = false;

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			keepOn();
		} else {
			// While unfocused no idle task is left pending; regaining focus schedules a fresh one.
			handler.removeCallbacks(idleTask);
			setKeepScreenOn(false);
		}
	}

	/**
	 * Returns false, so the activity handles the touch as usual.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		keepOn();
		return false;
	}

	private void keepOn() {
		setKeepScreenOn(true);
		// Removing before posting keeps at most one idle task queued, so each touch pushes the
		// deadline a full 300000 ms further.
		handler.removeCallbacks(idleTask);
		handler.postDelayed(idleTask, IDLE_MS);
	}

	private void setKeepScreenOn(boolean on) {
		Activity activity = Manager.getContext();
		// Nothing to do before Manager.build, or when the flag is already as wanted.
		if (activity == null || keepOn == on) {
			return;
		}
		keepOn = on;
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
