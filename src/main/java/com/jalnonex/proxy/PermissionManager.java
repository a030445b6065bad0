/*
 * Process-wide singleton created eagerly in a static field. It holds the activity given to
 * setMainView and receives the permission results that Manager forwards.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.util.Log;

/**
 * Holds the game's activity for permission requests and receives the activity's permission
 * results from Manager.
 */
public class PermissionManager {
	private static final String tag = "Proxy.PermissionManager";
	private static final PermissionManager instance = new PermissionManager();

	/**
	 * Null until setMainView is called; the strong reference keeps that activity reachable for as
	 * long as the singleton lives.
	 */
	private Activity mainView = null;

	private PermissionManager() {
	}

	public static PermissionManager getInstance() {
		return instance;
	}

	public void setMainView(Activity activity) {
		mainView = activity;
	}

	/**
	 * Only logs the result; the listeners registered with Manager have already received it.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(tag, "onRequestPermissionsResult " + requestCode);
	}
}
