/*
 * Two static actions that both read the activity held by Manager.getContext(). One switches its
 * window to full-screen immersive mode; the other finishes it and ends the process.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.view.View;

import com.jalnonex.util.TaskUtil;

/**
 * Window and process actions on the game's activity (Manager.getContext()).
 */
public class NativeBridge {

	/**
	 * Hides the navigation and status bars in sticky immersive mode, on the UI thread. Does
	 * nothing before Manager.build has stored the activity.
	 */
	public static void hideNavigationBar() {
		final Activity activity = Manager.getContext();
		if (activity == null) {
			return;
		}
		// Decor view changes must run on the UI thread; passing the activity makes TaskUtil use
		// runOnUiThread. The STICKY flag lets bars the user swipes in hide again by themselves.
		TaskUtil.runOnMainThread(() -> activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY), activity);
	}

	/**
	 * Finishes the activity, then ends the process.
	 */
	public static void exitTheGame() {
		Activity activity = Manager.getContext();
		if (activity != null) {
			activity.finish();
		}
		// killProcess normally ends the process at once, so System.exit is reached only if it
		// returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
