/*
 * Callbacks from Manager to the game, one for each kind of request the game can make. Most carry a
 * success flag plus strings describing the result. OnLogin delivers the account fields, and
 * OnBackPressed carries nothing.
 */
package com.jalnonex.proxy;

/**
 * Results the game receives from Manager. The game implements it and passes it to
 * Manager.SetGameListener.
 */
public interface IGameListener {
	void OnInit(boolean success);

	/**
	 * sign is the device signature from SysUtil.getGUID, platformUser the platform's user tag.
	 */
	void OnLogin(boolean success, String uid, String token, String name, String sign, String platformUser);

	void OnBindAccount(boolean success);

	void OnBindPhone(boolean success);

	void OnLogout(boolean success);

	void OnSecondVerify(boolean success, String info);

	void OnPay(boolean success, String msg, String orderId);

	void OnShareLink(boolean success, String info);

	void OnGiveLike(boolean success, String info);

	void OnShareToFB(boolean success, String info);

	void OnConnectQQSupport(boolean success, String desc);

	void OnBackPressed();
}
