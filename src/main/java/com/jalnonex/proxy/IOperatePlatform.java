/*
 * Contract between Manager and a concrete operator platform. Request methods such as login,
 * bindAccount, purchase and share start an operation, and the matching on... method later receives
 * its outcome. The has... and is... queries let Manager read account state without starting
 * anything. callFunByTypeName and debugCall take a selector plus a data string instead of a
 * dedicated method.
 */
package com.jalnonex.proxy;

import android.content.Context;
import android.os.Bundle;

/**
 * The operator platform behind Manager: Manager forwards the game's requests to it, and the
 * on... methods receive the platform's results.
 */
public interface IOperatePlatform {
	Context attachBaseContext(Context context);

	void onSaveInstanceState(Bundle outState);

	void build(Context context);

	boolean isDebugCall();

	void debugCall(int cmd, String data);

	void init(String gameId, String channelId);

	void login();

	void onLogin(boolean success, Object data);

	boolean hasBindAccount();

	void bindAccount();

	void onBindAccount(boolean success, String data);

	boolean hasBindPhone();

	void bindPhone();

	void onBindPhone(boolean success);

	void logout();

	void onLogout(boolean success);

	void secondVerify(String uid, String sign);

	void OnSecondVerify(boolean success);

	boolean isVistor();

	void purchase(String productId, String productName, String storeProductId, int price, String orderId, String extraData);

	void onPurchase(boolean success, String data);

	void report(String data);

	void setRechargeUrl(String url);

	void onShare(boolean success, String data);

	void onGiveALike(boolean success, String data);

	void showUserCenter();

	void showCustomerService();

	void share();

	void shareToFB(String url, String index, String desp);

	void giveALike();

	void rateMe();

	void callFunByTypeName(String type, String data);

	/**
	 * Returns true when the platform has taken over the exit.
	 */
	boolean showExitDialog();

	void OpenReviewInfo();

	boolean IsGameCenterEnable();

	void OpenGameCenter();
}
