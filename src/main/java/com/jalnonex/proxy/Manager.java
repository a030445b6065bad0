/*
 * Routes the host Activity's lifecycle callbacks and the game's account, payment, sharing and
 * device requests through one static hub. Lifecycle events fan out to every registered
 * ILifecycleListener. Platform requests go to a single IOperatePlatform that getOperatePlatform
 * creates lazily by reflection, falling back to the built-in OperatorPlatform. Platform results
 * come back through the on* methods, which forward them to the IGameListener set by
 * SetGameListener and are dropped while none is set. build must run before any method that reads
 * the stored Activity, such as onLogin, the restart methods and the locale getters, because they
 * use it without a null check.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalnonex.util.ReStart;
import com.jalnonex.util.SysUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Manager {
	private static String tag = "Proxy.Manager";
	/**
	 * Backs executeInBackground: at most four submitted runnables run at once, and the rest wait
	 * in the pool's queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(4);
	private static Activity context = null;
	private static ViewGroup rootViewGroup = null;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while a dispatch loop runs without
	 * a ConcurrentModificationException; each loop walks the snapshot taken when it began. Because
	 * it is a set, adding the same listener twice keeps one entry.
	 */
	private static CopyOnWriteArraySet<ILifecycleListener> listeners = new CopyOnWriteArraySet<ILifecycleListener>();
	/**
	 * Name-to-listener map for getPlugin, written only by addListener with a non-empty name. A
	 * later add under the same name replaces the earlier entry, and removeListener leaves entries
	 * here.
	 */
	private static HashMap<String, Object> pluginObjects = new HashMap<String, Object>();
	/**
	 * One shared instance: onLogin and updateExtraData overwrite its fields in place, and
	 * getUserInfo returns this same object.
	 */
	private static UserInfo userInfo = new UserInfo();
	private static IOperatePlatform operatePlatform = null;
	private static ScreenSleep screenSleep = new ScreenSleep();

	/**
	 * While this is null, every result callback below returns without notifying anyone, and
	 * onBackPressed reports the press as unhandled.
	 */
	private static IGameListener gameListener = null;

	public static void SetGameListener(IGameListener listener) {
		gameListener = listener;
	}

	/**
	 * Stores the Activity and its window decor view, which getRootViewGroup exposes. It then hides
	 * the navigation bar, records a boot through SysUtil, registers the Activity with
	 * PermissionManager, and finally builds the platform, creating it here if no earlier call did.
	 */
	public static void build(Activity activity) {
		context = activity;
		rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		NativeBridge.hideNavigationBar();

		SysUtil.markBootTimes(activity);

		PermissionManager.getInstance().setMainView(activity);

		getOperatePlatform().build(activity);
	}

	public static void onCreate(Bundle savedInstanceState) {
		for (ILifecycleListener listener : listeners) {
			listener.onCreate(savedInstanceState);
		}
	}

	public static Context attachBaseContext(Context base) {
		return getOperatePlatform().attachBaseContext(base);
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		getOperatePlatform().onSaveInstanceState(outState);
	}

	/**
	 * Every listener sees the key, but their return values are ignored and the method returns true
	 * in all cases.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		for (ILifecycleListener listener : listeners) {
			listener.onKeyDown(keyCode, event);
		}
		return true;
	}

	public static void onStart() {
		for (ILifecycleListener listener : listeners) {
			listener.onStart();
		}
	}

	public static void onRestart() {
		for (ILifecycleListener listener : listeners) {
			listener.onReStart();
		}
	}

	public static void onStop() {
		for (ILifecycleListener listener : listeners) {
			listener.onStop();
		}
	}

	public static void onResume() {
		for (ILifecycleListener listener : listeners) {
			listener.onResume();
		}

		// The bar is hidden again on every resume, as it is in build and whenever focus returns.
		NativeBridge.hideNavigationBar();
	}

	public static void onPause() {
		for (ILifecycleListener listener : listeners) {
			listener.onPause();
		}
	}

	public static void onDestroy() {
		for (ILifecycleListener listener : listeners) {
			listener.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (ILifecycleListener listener : listeners) {
			listener.onNewIntent(intent);
		}
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		for (ILifecycleListener listener : listeners) {
			listener.onWindowFocusChanged(hasFocus);
		}

		// ScreenSleep is told after all listeners; the bar is re-hidden only on gaining focus, not
		// on losing it.
		screenSleep.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			NativeBridge.hideNavigationBar();
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		for (ILifecycleListener listener : listeners) {
			listener.onConfigurationChanged(newConfig);
		}
	}

	public static boolean onBackPressed() {
		if (gameListener != null) {
			gameListener.OnBackPressed();
		}
		// True only when a game listener exists and was told about the press; with none, nothing
		// is called and false is returned.
		return gameListener != null;
	}

	public static boolean dispatchTouchEvent(MotionEvent ev) {
		return screenSleep.dispatchTouchEvent(ev);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		// every listener is called; the result is true only if all of them handled it
		for (ILifecycleListener listener : listeners) {
			// The call sits left of && so it still runs after an earlier false. With no listeners
			// the loop is skipped and true is returned; results true, false, true give false.
			handled = listener.onActivityResult(requestCode, resultCode, data) && handled;
		}

		return handled;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (ILifecycleListener listener : listeners) {
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// PermissionManager gets the result after every listener has seen it.
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void addListener(ILifecycleListener listener, String name) {
		listeners.add(listener);

		// name must not be null, as isEmpty is called on it. An empty name still registers the
		// listener for lifecycle events but leaves it out of getPlugin.
		if (!name.isEmpty()) {
			pluginObjects.put(name, listener);
		}
	}

	public static void removeListener(ILifecycleListener listener) {
		listeners.remove(listener);
	}

	public static Activity getContext() {
		return context;
	}

	public static ViewGroup getRootViewGroup() {
		return rootViewGroup;
	}

	public static ILifecycleListener getPlugin(String name) {
		// Returns null for an unregistered name; the cast holds because addListener is the only
		// writer of pluginObjects.
		return (ILifecycleListener) pluginObjects.get(name);
	}

	public static void executeInBackground(Runnable runnable) {
		pool.execute(runnable);
	}

	public static void onInit(boolean success) {
		if (gameListener == null){
			return;
		}

		gameListener.OnInit(success);
	}

	public static boolean isDebugCall() {
		return getOperatePlatform().isDebugCall();
	}

	public static void debugCall(int cmd, String data) {
		getOperatePlatform().debugCall(cmd, data);
	}

	public static void init(String gameId, String channelId) {
		getOperatePlatform().init(gameId, channelId);
	}

	public static void login() {
		getOperatePlatform().login();
	}

	public static void onLogin(boolean success, String uid, String token, String name, String platformUser) {
		// The user fields are saved even when success is false and even with no game listener, and
		// userInfo's other fields are kept.
		userInfo.uid = uid;
		userInfo.token = token;
		userInfo.name = name;

		if (gameListener == null){
			return;
		}

		// The value SysUtil.getGUID returns for the stored Activity is passed to the game as the
		// sign argument.
		String sign = SysUtil.getGUID(context);
		gameListener.OnLogin(success, uid, token, name, sign, platformUser);
	}

	public static boolean hasBindAccount() {
		return getOperatePlatform().hasBindAccount();
	}

	public static void bindAccount() {
		 getOperatePlatform().bindAccount();
	}

	public static void onBindAccount(boolean success, String uid, String token, String name, String platformUser) {
		if (gameListener == null){
			return;
		}

		String sign = SysUtil.getGUID(context);
		// A bind result is reported twice: first as a login carrying the new account data and
		// sign, then as the bind outcome. userInfo is not touched here.
		gameListener.OnLogin(success, uid, token, name, sign, platformUser);
		gameListener.OnBindAccount(success);
	}

	public static boolean hasBindPhone() {
		return getOperatePlatform().hasBindPhone();
	}

	public static void bindPhone() {
		getOperatePlatform().bindPhone();
	}

	public static void onBindPhone(boolean success) {
		if (gameListener == null){
			return;
		}

		gameListener.OnBindPhone(success);
	}

	public static void logout() {
		getOperatePlatform().logout();
	}

	public static void onLogout(boolean success) {
		if (gameListener == null) {
			return;
		}

		gameListener.OnLogout(success);
	}

	public static void secondVerify(String uid, String sign) {
		getOperatePlatform().secondVerify(uid, sign);
	}

	public static void onSecondVerify(boolean success, String info) {
		if (gameListener == null) {
			return;
		}

		gameListener.OnSecondVerify(success, info);
	}

	public static boolean isVistor() {
		return getOperatePlatform().isVistor();
	}

	public static void purchase(String productId, String productName, String storeProductId, int price, String orderId, String extraData) {
		getOperatePlatform().purchase(productId, productName, storeProductId, price, orderId, extraData);
	}

	public static void onPurchase(boolean success, String msg, String orderId) {
		if (gameListener == null) {
			return;
		}
		gameListener.OnPay(success, msg, orderId);
	}

	public static void report(String data) {
		getOperatePlatform().report(data);
	}

	public static void setRechargeUrl(String url) {
		getOperatePlatform().setRechargeUrl(url);
	}

	public static void onShare(boolean success, String info) {
		if (gameListener == null) {
			return;
		}
		
		gameListener.OnShareLink(success, info);
	}

	public static void onGiveALike(boolean success, String info) {
		if (gameListener == null){
			return;
		}

		gameListener.OnGiveLike(success, info);
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void updateExtraData(String guide_num, String role_id, String role_create_time, String role_name, String role_level, String server_id,
			String server_name, String balance, String vip_level, String gem_num, String attack_num, String extra_info, String clan_name) {
		userInfo.guide_num = guide_num;
		userInfo.role_id = role_id;
		userInfo.role_create_time = role_create_time;
		userInfo.role_name = role_name;
		userInfo.role_level = role_level;
		userInfo.server_id = server_id;
		userInfo.server_name = server_name;
		// A null or "nil" balance, compared case-insensitively, is stored as "0": "NIL" becomes
		// "0" while "12" is kept. gem_num below gets the same rule, and every other field is
		// stored as given, null included.
		userInfo.balance = balance == null || balance.compareToIgnoreCase("nil") == 0 ? "0" : balance;
		userInfo.vip_level = vip_level;
		userInfo.gem_num = gem_num == null || gem_num.compareToIgnoreCase("nil") == 0 ? "0" : gem_num;
		userInfo.attack_num = attack_num;
		userInfo.extra_info = extra_info;
		userInfo.clan_name = clan_name;
	}

	public static void showUserCenter() {
		getOperatePlatform().showUserCenter();
	}

	public static void showCustomerService() {
		getOperatePlatform().showCustomerService();
	}
	
	public static void shareLink() {
		getOperatePlatform().share();
	}

	public static void shareToFB(String url, String index, String desp) {
		getOperatePlatform().shareToFB(url, index, desp);
	}

	public static void OnShareToFB(boolean success, String info){
		if (gameListener == null) {
			return;
		}

		gameListener.OnShareToFB(success, info);
	}

	public static void giveALike() {
		getOperatePlatform().giveALike();
	}

	public static void rateMe() {
		getOperatePlatform().rateMe();
	}

	public static void callFunByTypeName(String type, String data) {
		getOperatePlatform().callFunByTypeName(type, data);
	}

	public static void OnMessageBox(int id, int type) {

	}

	public static void onConnectQQSupport(boolean result, String desc) {
		if (gameListener == null) {
			return;
		}

		gameListener.OnConnectQQSupport(result, desc);
	}

	private static IOperatePlatform getOperatePlatform() {
		// Once set, the platform is returned without taking the lock; creation happens under the
		// Manager class lock.
		if (operatePlatform == null) {
			synchronized (Manager.class) {
				// The platform class is looked up by name in another package, so a build can ship
				// its own implementation. If loading or constructing it throws one of the three
				// caught reflection exceptions, the trace is printed and the built-in
				// OperatorPlatform of this package is used instead.
				String factoryName = "com.jalnonex.op.OperatorPlatform";
				try {
					Class factoryClass = Class.forName(factoryName);
					operatePlatform = (IOperatePlatform) factoryClass.newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if (operatePlatform == null) {
					Log.e(tag, "Create OperatorPlatform " + "TanwanOversea" + " for default");
					operatePlatform = new OperatorPlatform();
				}
			}
		}
		return operatePlatform;
	}

	public static void showExitDialog() {
		getOperatePlatform().showExitDialog();
	}

	public static String getMetaStringData(String name) {
		return SysUtil.getMetaStringData(context, name);
	}

	public static void doExit() {
		NativeBridge.exitTheGame();
	}

	public static void doDelayReStart(long delay) {
		ReStart.restartAPP(context.getApplicationContext(), delay);
	}

	public static void doReStart() {
		// Relaunches the package's launch Activity in a new task that clears the current one, then
		// calls doExit; the start request is issued before the exit.
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();

		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		doExit();
	}

	public static void openReviewInfo() {
		getOperatePlatform().OpenReviewInfo();
	}

	public static boolean isGameCenterEnable() {
		return getOperatePlatform().IsGameCenterEnable();
	}

	public static void openGameCenter() {
		getOperatePlatform().OpenGameCenter();
	}

	public static String getCountryName() {
		// Region code of the configuration's primary locale, such as "US", or an empty string when
		// the locale has no region.
		String country = context.getResources().getConfiguration().locale.getCountry();
		Log.i("Manager", "getCountryName " + country);
		return country;
	}

	public static String getLanguage() {
		// getISO3Language yields the three-letter code, such as "eng" rather than "en", or an
		// empty string when the locale has no language.
		String language = context.getResources().getConfiguration().locale.getISO3Language();
		Log.i("Manager", "getLanguage " + language);
		return language;
	}
}
