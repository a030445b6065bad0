/*
 * Supplies the default platform that Manager falls back to when its reflective lookup fails. Every
 * lifecycle callback, request and result hook is empty. Each query (isDebugCall, hasBindAccount,
 * hasBindPhone, isVistor, IsGameCenterEnable), plus onActivityResult and onKeyDown, returns false,
 * and attachBaseContext hands back its argument. No method calls back into Manager's result hooks,
 * so a game waiting for a login or payment result never receives one. showExitDialog is the only
 * method with behaviour: it shows a confirm dialog on the main thread and ends the process on
 * confirm.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalnonex.util.Resource;
import com.jalnonex.util.TaskUtil;

/**
 * Manager keeps this only as its IOperatePlatform and never adds it to the listener set, so the
 * ILifecycleListener methods run only if an instance is registered through Manager.addListener.
 */
public final class OperatorPlatform
		implements IOperatePlatform, ILifecycleListener {
	public OperatorPlatform() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public Context attachBaseContext(Context context){
		// Returned unchanged, so Manager.attachBaseContext passes its input straight through.
		return context;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onReStart() {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void build(Context context) {

	}

	@Override
	public boolean isDebugCall() {
		return false;
	}

	@Override
	public void debugCall(int cmd, String data) {

	}

	@Override
	public void init(String gameId, String channelId) {

	}

	@Override
	public void login() {

	}

	@Override
	public void onLogin(boolean success, Object data) {

	}

	@Override
	public boolean hasBindAccount() {
		return false;
	}

	@Override
	public void bindAccount() {

	}

	@Override
	public void onBindAccount(boolean success, String data) {

	}

	@Override
	public boolean hasBindPhone() {
		return false;
	}

	@Override
	public void bindPhone() {

	}

	@Override
	public void onBindPhone(boolean success) {

	}

	@Override
	public void logout() {

	}

	@Override
	public void onLogout(boolean success) {

	}

	@Override
	public void secondVerify(String uid, String sign) {

	}

	@Override
	public void OnSecondVerify(boolean success) {

	}

	@Override
	public boolean isVistor() {
		return false;
	}

	@Override
	public void purchase(String productId, String productName, String storeProductId, int price, String orderId, String extraData) {

	}

	@Override
	public void onPurchase(boolean success, String data) {

	}

	@Override
	public void report(String data) {

	}

	@Override
	public void setRechargeUrl(String url) {

	}

	@Override
	public void onShare(boolean success, String data) {

	}

	@Override
	public void onGiveALike(boolean success, String data) {

	}

	@Override
	public void showUserCenter() {

	}

	@Override
	public void showCustomerService() {

	}
	@Override
	public void share() {

	}

	@Override
	public void shareToFB(String url, String index, String desp) {

	}

	@Override
	public void giveALike() {

	}

	@Override
	public void rateMe() {
	}

	@Override
	public void callFunByTypeName(String type, String data) {
	}


	@Override
	public boolean showExitDialog() {
		// The dialog is built and shown on the main thread via TaskUtil, and true is returned at
		// once, before the user answers; Manager.showExitDialog ignores the value.
		TaskUtil.runOnMainThread(() -> {
			// Read when the task runs. It needs Manager.build to have stored an Activity, since
			// the Activity is dereferenced straight away for resource lookups.
			final Activity mainActivity = Manager.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			// Resource.getIdByName's result is used as a string resource id, so each named string
			// must exist in the app's resources.
			builder.setMessage(Resource.getIdByName(mainActivity.getApplicationContext(), "string", "ayjs_game_exit_tip"));
			builder.setTitle(Resource.getIdByName(mainActivity.getApplicationContext(), "string", "ayjs_game_tip"));

			// 取消
			builder.setPositiveButton(Resource.getIdByName(mainActivity.getApplicationContext(), "string", "ayjs_game_cancel"),
                (dialog, which) -> dialog.dismiss());

			// 确定
			builder.setNegativeButton(Resource.getIdByName(mainActivity.getApplicationContext(), "string", "ayjs_game_confirm"),
                (dialog, which) -> {
                    // The button slots are swapped against their usual meaning: the positive
                    // button carries the cancel label and only dismisses, while this negative
                    // button carries the confirm label and ends the app after finishing the
                    // Activity.
                    dialog.dismiss();
                    mainActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                });

			AlertDialog alert = builder.create();
			alert.show();
		});
		return true;
	}

	@Override
	public void OpenReviewInfo() {

	}

	@Override
	public boolean IsGameCenterEnable() {
		return false;
	}

	@Override
	public void OpenGameCenter() {

	}
}
