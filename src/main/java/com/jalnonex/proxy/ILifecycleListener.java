/*
 * Mirrors the Activity callbacks of the same names, so Manager can fan each one out to several
 * listeners. The two callbacks that return a boolean let a listener report that it consumed a key
 * press or an activity result.
 */
package com.jalnonex.proxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Activity lifecycle callbacks that Manager hands on to every listener registered with
 * Manager.addListener.
 */
public interface ILifecycleListener {
	void onCreate(Bundle savedInstanceState);

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onStart();

	void onReStart();

	void onStop();

	void onResume();

	void onPause();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onWindowFocusChanged(boolean hasFocus);

	void onConfigurationChanged(Configuration newConfig);

	/**
	 * Returns whether the listener handled the result.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
