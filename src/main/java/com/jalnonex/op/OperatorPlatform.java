/*
 * Bridges the game's platform interface to the EnGM SDK. The game calls init, login, logout,
 * purchase and report here, and most of these calls are forwarded to EnGMMainSDK. SDK results then
 * flow back through the on* methods to Manager. build must run first, because it stores the
 * Activity that every SDK call uses and registers this object with Manager as a lifecycle
 * listener. Initialisation is tracked in hasInited, which both onCreate and init can set; a login
 * requested before that is held in waitLogin and replayed by onInit. Each report key fans out to
 * three mappings: role data submission, loading-step tracking and named analytics events.
 */
package com.jalnonex.op;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.jalnonex.proxy.ILifecycleListener;
import com.jalnonex.proxy.IOperatePlatform;
import com.jalnonex.proxy.Manager;
import com.jalnonex.proxy.UserInfo;
import com.jalnonex.util.SysUtil;
import com.jalnonex.util.TaskUtil;
import com.en.gm.EnGMMainSDK;
import com.en.gm.EnGMQuantity;
import com.en.gm.param.EnGMCallBack;
import com.en.gm.param.EnGMLogoutCallBack;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.param.EnGMSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorPlatform implements IOperatePlatform, ILifecycleListener {
    final private String tag = "OperatorPlatform";
    final private String APP_ID = "YOUR_APP_ID";
    final private String APP_KEY = "YOUR_APP_KEY";
    /**
     * Sent as the channel argument of the only Manager.onLogin call.
     */
    private final String CHANNEL_NAME = "nazhenen";
    /**
     * Null until build runs; every SDK call passes it, so build must come before them.
     */
    private Activity context;
    /**
     * waitLogin records a login requested before init finished. hasBind is set at login, cleared
     * on logout, and isVistor reports its negation.
     */
    private boolean waitLogin, waitLogout, hasInited, hasBind;
    /**
     * Filled only by a successful SDK login. Failed logins pass whatever values are held, which
     * are null before the first success.
     */
    private String loginUid, loginExt;
    private String userId = "";
    private String token = "";
    private String name = "";
    private int age = 0;

    public OperatorPlatform() {
        context = null;
        waitLogin = waitLogout = hasInited = hasBind = false;
    }

    @Override
    public void build(Context context) {
        // The cast requires an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;
        // Registers this object with Manager as a lifecycle listener under the name OpPlatform.
        Manager.addListener(this, "OpPlatform");
    }

    @Override
    public void init(String gameId, String channelId) {
        // Already initialised, for example by onCreate: success is reported at once without a
        // second SDK init. The gameId and channelId arguments are not used.
        if (hasInited) {
            onInit(true);
        } else {
            Log.i(tag, "do build");
            // Uses onInit rather than the onCreate handler, so Manager hears the result and a
            // waiting login is replayed.
            initSdk(APP_ID, APP_KEY, this::onInit);
        }
    }

    @Override
    public void login() {
        // Before init succeeds the request is only remembered; onInit calls login again once
        // hasInited is true.
        if (!hasInited) {
            waitLogin = true;
            return;
        }
        Log.i(tag, "do login");
        try {
            TaskUtil.runOnMainThread(() -> {
                EnGMMainSDK.getInstance().gMLoginEn(context, new EnGMCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            // The message must be a JSON object; getString throws JSONException
                            // when a key is absent, and that becomes a failed login below.
                            JSONObject jsob = new JSONObject(msg);
                            String sdkToken = jsob.getString("token");
                            String uid = jsob.getString("userId");
                            // the remaining keys must be present for the login to be accepted; a
                            // non-empty bindId marks a bound account, not a visitor
                            jsob.getString("userName");
                            hasBind = !TextUtils.isEmpty(jsob.getString("bindId"));
                            jsob.getString("bindType");
                            // Stored before onLogin because onLogin reads these fields, not its
                            // arguments.
                            loginUid = uid;
                            loginExt = sdkToken;
                            onLogin(true, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLogin(false, null);
                        }
                    }

                    @Override
                    public void onFail(int errType, String errMsg) {
                        // The SDK error code and text are dropped; Manager only sees a failure.
                        onLogin(false, null);
                    }
                });
            });
        } catch (NullPointerException e) {
            Log.e("crsh:", "报空指针异常");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogin(boolean success, Object data) {
        Log.i(tag, "on login " + success);
        // Clears the pending-login flag for both outcomes. The data argument is ignored; Manager
        // gets the stored uid and token, an empty string, and CHANNEL_NAME.
        waitLogin = false;
        Manager.onLogin(success, loginUid, loginExt, "", CHANNEL_NAME);
    }

    @Override
    public void logout() {
        Log.i(tag, "do logout");
        // Set before the SDK call and cleared again by onLogout.
        waitLogout = true;
        TaskUtil.runOnMainThread(() -> {
            EnGMMainSDK.getInstance().gMLogoutEn(context);
            // Success is reported straight after the SDK call returns, without waiting for any SDK
            // result. The logout listener added in onCreate also calls onLogout.
            onLogout(true);
        });
    }

    @Override
    public void onLogout(boolean success) {
        Log.i(tag, "on logout");
        waitLogout = false;
        // Clearing the bind flag makes isVistor return true until the next successful login.
        hasBind = false;
        Manager.onLogout(success);
    }

    @Override
    public void giveALike() {

    }

    @Override
    public void onGiveALike(boolean success, String data) {
        Log.i(tag, "on share " + success);
        Manager.onGiveALike(success, data);
    }

    @Override
    public void rateMe() {

    }

    @Override
    public void debugCall(int type, String data) {

    }

    @Override
    public boolean isVistor() {
        return !hasBind;
    }

    @Override
    public void purchase(final String shopId,
                         final String shopName,
                         final String finalStoreId,
                         final int realPrice,
                         final String orderId,
                         final String extraData) {
        Log.i("QQUICK PAYINFO", "productId:" + shopId + "  productName:" + shopName + "  storeProductId:" + finalStoreId + "  price:" + realPrice + "  orderId:" + orderId + "  attachment:" + extraData);

        TaskUtil.runOnMainThread(() -> {
            UserInfo info = Manager.getUserInfo();
            // Role level arrives as a string; null or empty becomes 0.
            int roleLevel = info.role_level != null && !info.role_level.isEmpty()
                    ? Integer.parseInt(info.role_level) : 0;

            // realPrice is in hundredths, so 648 becomes 6.48 for payMoney. The goods id sent is
            // finalStoreId, while shopId appears only in the log above.
            EnGMPayBean payInfo = new EnGMPayBean.PayBuilder()
                    .payOrderId(orderId) // 订单号
                    .payMoney(realPrice / 100f) // 支付金额
                    .payGoodsId(finalStoreId) // 充值物品的id
                    .payOrderName(shopName) // 充值物品名
                    .payExt(extraData) // 保留使用
                    .payRoleId(info.role_id) // 充值角色ID
                    .payRoleName(info.role_name) // 充值角色名
                    .payRoleLevel(roleLevel) // 支付角色等级
                    .payServerId(info.server_id) // 支付区服ID
                    .payServerName(info.server_name) // 支付区服名
                    .build();
            // A successful payment only fires the sdk_pay_succeed analytics event, and a failure
            // is only logged. Neither branch calls onPurchase.
            EnGMCallBack callBack = new EnGMCallBack() {
                @Override
                public void onSuccess(String msg) {
                    Log.i(tag, "SDK支付成功，请在游戏内发货！" + msg);
                    // Goes straight to report3, so this event is sent without report's hasInited
                    // check.
                    report3("sdk_pay_succeed");
                }

                @Override
                public void onFail(int errType, String errMsg) {
                    Log.i(tag, "SDK支付失败！\ncode --> " + errType + "\nmsg --> " + errMsg);
                }
            };
            EnGMMainSDK.getInstance().gMPayEn(context, payInfo, callBack);
        }, context);
    }

    @Override
    public void onPurchase(boolean success, String data) {
        Log.i(tag, "on purchase " + success);
        // Manager receives an empty string as the third argument.
        Manager.onPurchase(success, data, "");
    }


    @Override
    public void report(String data) {
        // Every report made before initialisation succeeds is dropped, including keys that report2
        // and report3 would handle.
        if (!hasInited) return;
        Log.i(tag, "report " + data);
        // The same key goes to all three mappings, and each ignores keys it does not know. For
        // example, create_role sends both a role submission and an analytics event.
        report2(data);
        report3(data);

        TaskUtil.runOnMainThread(() -> {
            UserInfo info = Manager.getUserInfo();

//            判断角色创建时间是否存在并将其转换为秒数，存储在 createTime 变量中
            long createTime = info.role_create_time != null && !info.role_create_time.isEmpty()
                    ? Long.parseLong(info.role_create_time) / 1000 : 0;
//            同样的方式解析 roleLevel、gold 和 roleVip
            int roleLevel = info.role_level != null && !info.role_level.isEmpty()
                    ? Integer.parseInt(info.role_level) : 0;
            // Balance and VIP level follow the same rule, where null or empty means 0.
            int gold = info.balance != null && !info.balance.isEmpty() ? Integer.parseInt(info.balance) : 0;
            int roleVip = info.vip_level != null && !info.vip_level.isEmpty() ? Integer.parseInt(info.vip_level) : 0;

            String submitType = null;
            // Only these four keys submit role data; any other key ends the task before anything
            // is built.
            switch (data) {
                case "level_up":
                    submitType = EnGMQuantity.SUBMIT_TYPE_UPGRADE;
                    break;
                case "exit_game":
                    submitType = EnGMQuantity.SUBMIT_TYPE_EXIT;
                    break;
                case "create_role":
                    submitType = EnGMQuantity.SUBMIT_TYPE_CREATE;
                    break;
                case "finish_server_login":
                    submitType = EnGMQuantity.SUBMIT_TYPE_ENTER;
                    break;
                default:
                    return;
            }

            EnGMSubmitData submitData = new EnGMSubmitData.SubmitBuilder()
                    .submitRoleId(info.role_id)
                    .submitRoleName(info.role_name)
                    .submitRoleLevel(roleLevel)
                    .submitServerId(info.server_id)
                    .submitServerName(info.server_name)
                    .submitBalance(gold)
                    .submitVip(roleVip)
                    .submitParty(info.clan_name)
                    .submitTimeCreate(createTime)
                    .submitType(submitType)
                    .build();

            // The submission result is ignored in both callbacks.
            EnGMMainSDK.getInstance().gMSubmitDataEn(context, submitData, new EnGMCallBack() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        }, context);
    }

    /**
     * Maps loading and download milestones to a submit type and a label, then sends both to
     * gMSubmitRBIEn; keys not listed return without sending.
     */
    private void report2(String data) {
        TaskUtil.runOnMainThread(() -> {
            String submitType = null;
            String submitExt = null;
            switch (data) {
                case "init_pre_manager":
                    submitType = "loading1";
                    submitExt = "loading加载1";
                    break;
                case "show_loading_ui":
                    submitType = "loading2";
                    submitExt = "loading加载2";
                    break;
                case "finish_loading":
                    submitType = "loading3";
                    submitExt = "loading加载3";
                    break;
                case "start_sdk_login":
                    submitType = "sdkshow";
                    submitExt = "SDK登录展示";
                    break;
                case "sdk_init":
                    submitType = "sdkinit";
                    submitExt = "激活设备";
                    break;
                case "start_download_resources":
                    submitType = "hotupatestart";
                    submitExt = "开始下载";
                    break;
                case "finish_download_resources":
                    submitType = "hotupate";
                    submitExt = "结束下载";
                    break;
                default:
                    return;
            }

            try {
                // The body is a one-entry JSON object keyed by the type. For example, sdk_init
                // sends type sdkinit with {"sdkinit":"激活设备"}.
                JSONObject log = new JSONObject().put(submitType, submitExt);
                String submitData = log.toString();
                EnGMMainSDK.getInstance().gMSubmitRBIEn(context, submitType, submitData);
                Log.i(tag, "Call gMSubmitRBIEn with submitType: " + submitType + ", submitExt: " + submitData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, context);
    }

    /**
     * Translates game keys to fixed event tokens and names for submitAdjustEvent; keys with no
     * case send nothing.
     */
    private void report3(String data) {
        TaskUtil.runOnMainThread(() -> {
            switch (data) {
                case "finish_server_login": //玩家角色进入游戏服务器
                    EnGMMainSDK.getInstance().submitAdjustEvent("8l6lxe", "Login");//登陆事件
                    break;
                case "create_role": //玩家创建角色
                    EnGMMainSDK.getInstance().submitAdjustEvent("gao8xt", "Create_User");//创建账号
                    break;
                case "first_create_role": //玩家第一次创建角色
                    EnGMMainSDK.getInstance().submitAdjustEvent("x1b5xq", "Complete_Registration");//注册完成事件
                    break;
                case "guide_completed": //新手引导某步完成
                    EnGMMainSDK.getInstance().submitAdjustEvent("gqws3a", "Tutorial_Completed");//引导完成
                    break;
                // Joining a clan and creating one send the same event.
                case "clan_join": //玩家加入联盟
                case "clan_create": //玩家创建联盟
                    EnGMMainSDK.getInstance().submitAdjustEvent("6scj6t", "Joingroup");//加入群组事件
                    break;
                case "chat_world": //玩家发送世界消息
                    EnGMMainSDK.getInstance().submitAdjustEvent("h63mi0", "Worldchat");//世界频道事件
                    break;
                case "daily_sign_in_day_1": //玩家第1天签到
                    EnGMMainSDK.getInstance().submitAdjustEvent("tac46o", "Sign_in_1");//第一天签到事件
                    break;
                case "daily_sign_in_day_2": //玩家第2天签到
                    EnGMMainSDK.getInstance().submitAdjustEvent("vnryzj", "Sign_in_2");//第二天签到事件
                    break;
                // Only the listed level milestones exist; any other level_upN key matches no case
                // and sends nothing.
                case "level_up10":// 角色等级为N
                    EnGMMainSDK.getInstance().submitAdjustEvent("wovg0a", "LV_10");//10级事件
                    break;
                case "level_up20":// 角色等级为N
                    EnGMMainSDK.getInstance().submitAdjustEvent("wv0iso", "LV_20");//20级事件
                    break;
                case "level_up30":// 角色等级为N
                    EnGMMainSDK.getInstance().submitAdjustEvent("veccnn", "LV_30");//30级事件
                    break;
                case "level_up40":// 角色等级为N
                    EnGMMainSDK.getInstance().submitAdjustEvent("8g0cue", "LV_40");//40级事件
                    break;
                case "level_up55":// 角色等级为N
                    EnGMMainSDK.getInstance().submitAdjustEvent("vv6863", "LV_55");//55级事件
                    break;
                case "first_recharge_order": //玩家首次充值
                    EnGMMainSDK.getInstance().submitAdjustEvent("hp2el3", "Purchase_Unique");//充值
                    break;
                // Reached from purchase's success callback as well as through report.
                case "sdk_pay_succeed": //SDK支付成功
                    EnGMMainSDK.getInstance().submitAdjustEvent("73m2rv", "Times_Purchase");//充值次数事件
                    break;
                case "vip_buy_level_1": //玩家购买了VIP功能
                    EnGMMainSDK.getInstance().submitAdjustEvent("45stl4", "VIP_Purchase");//Vip购买事件
                    break;
                case "buy_month_cards": //玩家购买了月卡
                    EnGMMainSDK.getInstance().submitAdjustEvent("k5vgr0", "Monthly_Card");//月卡购买事件
                    break;
            }
        }, context);
    }

    @Override
    public void share() {

    }

    @Override
    public void onShare(boolean success, String data) {
        Log.i(tag, "on share " + success);
        Manager.onShare(success, data);
    }

    @Override
    public void bindAccount() {

    }

    @Override
    public boolean hasBindAccount() {
        return false;
    }

    @Override
    public void onBindAccount(boolean success, String data) {

    }

    @Override
    public void bindPhone() {

    }

    @Override
    public boolean hasBindPhone() {
        return false;
    }

    @Override
    public void onBindPhone(boolean bindSuccess) {

    }

    @Override
    public void setRechargeUrl(String url) {

    }

    @Override
    public void secondVerify(String token, String cpdata) {

    }

    @Override
    public void showUserCenter() {

    }

    @Override
    public void OpenGameCenter() {

    }

    @Override
    public void OpenReviewInfo() {

    }

    @Override
    public void showCustomerService() {

    }

    @Override
    public boolean isDebugCall() {
        return false;
    }

    @Override
    public void shareToFB(String token, String title, String message) {

    }

    @Override
    public boolean IsGameCenterEnable() {
        return false;
    }

    @Override
    public void OnSecondVerify(boolean isSuc) {

    }

    @Override
    public void callFunByTypeName(String typeName, String fun) {
        // Only the one type name below is handled; other names do nothing, and fun is passed
        // through unchanged.
        switch (typeName) {
            case "ConnectQQSupport":
                SysUtil.ConnectQQSupport(this.context, fun);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("onCreate", " --- onCreate --- ");
        // Initialises the SDK as soon as the Activity is created. This handler only sets
        // hasInited, so Manager is not told and a waiting login is not replayed until init runs,
        // sees hasInited and calls onInit.
        initSdk(APP_ID, APP_KEY, success -> hasInited = success);

        // Logouts started inside the SDK reach Manager through onLogout as well.
        EnGMMainSDK.getInstance().addGMLogoutCallbackEn(new EnGMLogoutCallBack() {
            @Override
            public void onLogoutSuc() {
                onLogout(true);
            }
        });

        EnGMMainSDK.getInstance().gMOnCreateEn(context); //必接
    }

    @Override
    public void onStart() {
        EnGMMainSDK.getInstance().gMOnStartEn(context); // 必接
    }

    @Override
    public void onReStart() {
        EnGMMainSDK.getInstance().gMOnRestartEn(context); // 必接
    }

    @Override
    public void onStop() {
        EnGMMainSDK.getInstance().gMOnStopEn(context); // 必接
    }

    @Override
    public void onResume() {
        EnGMMainSDK.getInstance().gMOnResumeEn(context); // 必接
    }

    @Override
    public void onPause() {
        EnGMMainSDK.getInstance().gMOnPauseEn(context); // 必接
    }

    @Override
    public void onDestroy() {
        EnGMMainSDK.getInstance().gMOnDestroyEn(context); // 必接
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        EnGMMainSDK.getInstance().gMOnNewIntentEn(context, intent);// 必接
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        EnGMMainSDK.getInstance().gMOnConfigurationChangedEn(context, newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key without forwarding anything to the SDK.
        return true;
    }

    @Override
    public boolean showExitDialog() {
        Log.i("Quick---Log", "sdk exit");
        // Exit is asynchronous: this method returns true at once, and the process ends only if the
        // SDK reports success. A failure leaves the game running.
        EnGMMainSDK.getInstance().gMGameExitEn(context, new EnGMCallBack() {
            @Override
            public void onSuccess(String s) {
                // Finishes the Activity, then kills the process and exits the VM, so nothing after
                // this runs.
                context.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onFail(int i, String s) {

            }
        }); // 退出游戏中的回调接口（一定要接）
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        EnGMMainSDK.getInstance().gMOnActivityResultEn(context, requestCode, resultCode, data);
        // Returns false after forwarding the result to the SDK.
        return false;
    }

    @Override
    public Context attachBaseContext(Context context) {
        // Returns the given context unchanged.
        return context;
    }

    /**
     * Turns the SDK's success or failure into a single boolean for the callback; the error details
     * are dropped.
     */
    private void initSdk(String appId, String appKey, OperatorPlatform.OnInitCallback callback) {
        EnGMMainSDK.getInstance().gMInitEn(context, APP_KEY, new EnGMCallBack() {
            @Override
            public void onSuccess(String msg) {
                callback.OnInit(true);
            }

            @Override
            public void onFail(int errType, String errMsg) {
                callback.OnInit(false);
            }
        });
    }

    /**
     * Lets onCreate and init supply different handlers for the same SDK init call.
     */
    private interface OnInitCallback {
        void OnInit(boolean isSuc);
    }

    private void onInit(boolean success) {
        Log.i(tag, "on init " + success);
        // OR-ing keeps an earlier success, so a failed retry cannot mark the SDK as uninitialised.
        hasInited |= success;
        Manager.onInit(success);
        // Replays a login that arrived too early. waitLogin is reset later by onLogin, not here.
        if (hasInited && waitLogin) {
            login();
        }
    }


}
