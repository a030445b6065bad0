/*
 * Implements the SDK's public entry points: each checks its arguments, stores the caller's
 * callback, checks init and login state, and then hands work to account, payment, submit and
 * floating-window helpers. Failures found here, and the init and exit results, are posted as Ev
 * events on Bus rather than returned. Init must run first. It fills the static activity,
 * application and account, creates the TPay and FWManager instances, then chains a network check,
 * a POST to the conf endpoint and MInitFlow before posting init success. Login and init state live
 * in static synchronized flags that pay, bind and submit read before doing any work.
 */
package com.en.gm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.en.gm.EnGMApplication;
import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.log.LogFactory;
import com.en.gm.log.YuHouLog;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.param.EnGMCallBack;
import com.en.gm.param.EnGMInterFace;
import com.en.gm.param.EnGMLogoutCallBack;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.dialog.ExitDialog;
import com.en.gm.sdk.event.EvBind;
import com.en.gm.sdk.event.EvExit;
import com.en.gm.sdk.event.EvInit;
import com.en.gm.sdk.event.EvLogin;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.event.EvSubmit;
import com.en.gm.sdk.event.EvSwitch;
import com.en.gm.sdk.event.OnActivityResult;
import com.en.gm.sdk.flow.MInitFlow;
import com.en.gm.sdk.flow.MPayFlow;
import com.en.gm.sdk.flow.NetCheckFlow;
import com.en.gm.sdk.fw.FWManager;
import com.en.gm.sdk.pay.TPay;
import com.en.gm.sdk.submit.EnGMSubmit;
import com.en.gm.sdk.user.TAccount;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.user.helper.google.GoogleHelper;
import com.en.gm.x.common.Callback;
import com.en.gm.x.http.RequestParams;
import com.en.gm.x.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    SDS sdk core manage. it will handle any api. [call sdkXXXX functions].
 */
public class EnGMCore implements EnGMInterFace{

    private static final String TAG = "SDS";
    /**
     * Shared logger; most public API methods log their own name through it on entry.
     */
    public static YuHouLog logger = LogFactory.getLog(TAG, false);
    /**
     * Floating-window manager for the current activity. It is replaced on each init and registered
     * on Bus there, then destroyed and nulled in gMOnDestroyEn, which is why pause and resume
     * check it for null.
     */
    private FWManager fwManager;
    /**
     * Static, so internalBindAccount and every EnGMCore instance share one account handler. It is
     * made on the first init and is null until then, so login, logout, bind and switch depend on
     * init having run.
     */
    private static TAccount tAccount;
    /**
     * Made anew on each init with that call's activity. doInitFlow and doPay call it;
     * gMOnDestroyEn tells it to destroy but does not clear the field.
     */
    TPay tPay;
    /**
     * Holds the callbacks handed to each API; built and registered once in the constructor.
     */
    private EnGMCallback gCallback;
    /**
     * Last activity passed to init; used by internalBindAccount and as the UI thread for Adjust
     * events.
     */
    private static Activity mMainAct;
    private static Context mApp;
    private boolean haveShowRationale = false;

    private MInitFlow mInitFlow;
    private MPayFlow mPayFlow;

    /**
     * Both flags are read and written only through the synchronized accessors below, so callback
     * threads and the UI thread see one value. Within this class sdkLogined is only ever set to
     * false, and neither flag is set to true here; only the public setters can do that.
     */
    private static boolean sdkInitialized = false;
    private static boolean sdkLogined = false;

    /**
     * Both static getters return null until the first init.
     */
    public static Activity getMainAct() {
        return mMainAct;
    }

    public static Context getApp() {
        return mApp;
    }

    public static synchronized boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static synchronized void setSdkInitialized(boolean sdkInitialized) {
        EnGMCore.sdkInitialized = sdkInitialized;
    }

    public static synchronized boolean isSdkLogined() {
        return sdkLogined;
    }

    public static synchronized void setSdkLogined(boolean sdkLogined) {
        EnGMCore.sdkLogined = sdkLogined;
    }

    public EnGMCore() {
        gCallback = new EnGMCallback(this).registerCallback();
    }

    @Override
    public void addGMLogoutCallbackEn(EnGMLogoutCallBack logoutCallback) {
        logger.print("setLogoutCallback called.");
        if (logoutCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check setLogoutCallback api.");
        }
        // Only stored; unlike the other APIs, no init, login or network check follows.
        gCallback.setLogoutCallback(logoutCallback);
    }

    @Override
    public void gMBindAccountEn(final Activity activity, final String bindType, EnGMCallBack bindCallback) {

        logger.print("sdkBindAccount called.");
        // Bad arguments throw at once, so only well-formed calls reach the callback and event
        // path; bindType must be non-empty as well as non-null.
        if (activity == null || bindCallback == null || TextUtils.isEmpty(bindType)) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkBindAccount api.");
        }
        // Stored before the init and login checks, so it is already set when their failure events
        // are posted.
        gCallback.setBindCallback(bindCallback);

        // Bind needs both init and login. Both refusals use code 10005 with different messages,
        // while a failed network check uses 10002.
        if (!isSdkInitialized()) {
            Bus.getDefault().post(EvBind.getFail(10005, "sdk not initial."));
            return;
        }

        if (!isSdkLogined()) {
            Bus.getDefault().post(EvBind.getFail(10005, "sdk not login."));
            return;
        }

        NetCheckFlow.checkNet(activity, new NetCheckFlow.NetFlowCallback() {
            @Override
            public void onFail() {
                Bus.getDefault().post(EvBind.getFail(10002, "network error. please check."));
            }

            @Override
            public void onSuccess() {
                // Runs only after the network check succeeds; nothing in this method posts a
                // success event for bind.
                EnGMCore.tAccount.doBind(activity, bindType);
            }
        });
    }

    @Override
    public void gMGameExitEn(Activity activity, final EnGMCallBack exitCallback) {
        logger.print("sdkGameExit called.");
        if (activity == null || exitCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGameExit api.");
        }
        gCallback.setExitCallback(exitCallback);

        // Exit posts success only when the user confirms in the dialog; choosing to continue posts
        // a failure with 10005 and "user cancel.".
        ExitDialog.showExit(activity, new ExitDialog.ExitCallback() {
            @Override
            public void toContinue() {
                Bus.getDefault().post(EvExit.getFail(10005, "user cancel."));
            }

            @Override
            public void toExit() {
                Bus.getDefault().post(EvExit.getSucc());
            }
        });

    }

    @Override
    public void gMInitEn(final Activity activity, final String gameKey, final EnGMCallBack initCallback) {
        logger.print("sdkInit called.");
        if (activity == null || TextUtils.isEmpty(gameKey) || initCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkInit api.");
        }
        // These statics are set before the network check because the login, bind, switch and
        // logout paths read tAccount and mMainAct later. Each init call replaces the activity and
        // the floating ball; the account is made once, so its Bus receivers are registered once.
        mApp = activity.getApplication();
        mMainAct = activity;
        if (tAccount == null) {
            tAccount = new TAccount(activity.getApplication());
        }

        // A new TPay per init; doInitFlow calls initPay on it once MInitFlow finishes, and doPay
        // uses it later.
        tPay = new TPay(activity);
        if (fwManager != null) {
            fwManager.destroy();
        }
        fwManager = new FWManager(activity);
        Bus.getDefault().register(fwManager);

        gCallback.setInitCallback(initCallback);
        EnGMData.setSdkAppKey(gameKey);

        // User data is cleared on every init, so a re-init starts without stored user data, though
        // the sdkLogined flag itself is not touched here.
        EnGMData.cleanUserData();
        // Init goes on only past a network check; on failure it posts an EvInit failure with 10002
        // and never reaches preInit.
        NetCheckFlow.checkNet(activity, new NetCheckFlow.NetFlowCallback() {
            @Override
            public void onFail() {
                Bus.getDefault().post(EvInit.getFail(10002, "network error. please check."));
            }

            @Override
            public void onSuccess() {
                preInit(activity);
            }
        });
    }

    private void preInit(final Activity activity) {
        //加载sds 公钥和iv
        RequestParams params = new RequestParams(EnGMHouUrl.HOST + "/default/conf");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The body must be JSON with a data object holding iv and domain; domain is stored
                // as the public key. A JSONException is only printed, and the init flow runs
                // either way.
                try {
                    JSONObject res_json = new JSONObject(result);
                    JSONObject data_json = new JSONObject(res_json.get("data").toString());
                    String iv = data_json.getString("iv");
                    String domain = data_json.getString("domain");
                    EnGMData.setSdkIv(iv);
                    EnGMData.setSdkPKey(domain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EnGMCore.this.enterInitFlow(activity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error also continues into the init flow, leaving any iv and key
                // already in EnGMData as they were.
                EnGMCore.this.enterInitFlow(activity);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished: ");
            }
        });

    }

    /**
     * Thin wrapper so the anonymous callbacks in preInit reach doInitFlow.
     */
    private void enterInitFlow(final Activity activity) {
        doInitFlow(activity);
    }

    private void doInitFlow(Activity activity) {
        // MInitFlow is made on the first init and reused on later ones.
        if (mInitFlow == null) {
            mInitFlow = new MInitFlow();
        }
        mInitFlow.doMInit(activity, new MInitFlow.MInitCallback() {
            @Override
            public void onFinish(String status) {
                // The status from MInitFlow goes unchanged into the success event, after payment
                // setup on this init's TPay.
                tPay.initPay(activity);

                Bus.getDefault().post(EvInit.getSucc(status));
            }
        });


    }

    @Override
    public void gMLoginEn(final Activity activity, EnGMCallBack loginCallback) {
        logger.print("sdkLogin called.");
        if (activity == null || loginCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkLogin api.");
        }
        gCallback.setLoginCallback(loginCallback);
        // Logged-in state is cleared before the init check, so a new login attempt leaves the SDK
        // logged out even when it is refused or fails.
        setSdkLogined(false);
        if (!isSdkInitialized()) {
            Bus.getDefault().post(EvLogin.getFail(10005, "sdk not initial."));
            return;
        }

        NetCheckFlow.checkNet(activity, new NetCheckFlow.NetFlowCallback() {
            @Override
            public void onFail() {
                Bus.getDefault().post(EvLogin.getFail(10002, "network error. please check."));
            }

            @Override
            public void onSuccess() {
                // Login needs init but not a prior login; the tAccount made in gMInitEn does the
                // work.
                EnGMCore.tAccount.doLogin(activity);
            }
        });
    }

    @Override
    public void gMLogoutEn(final Activity activity) {
        logger.print("sdkLogout called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkLogout api.");
        }
        // Logout clears the flag, marks the logout in EnGMData and wipes user data before tAccount
        // runs. It has no init or network check, so tAccount must already exist from init.
        setSdkLogined(false);
        EnGMData.setDoLogout(true);
        EnGMData.cleanUserData();
        tAccount.doLogout(activity);
    }

    @Override
    public void gMOnActivityResultEn(Activity activity, int requestCode, int resultCode, Intent data) {

        logger.print("sdkOnActivityResult called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnActivityResult api.");
        }

        // Both sign-in helpers get every result first, and the same result is then posted on Bus
        // for any other receiver.
        FBHelper.getInstance().facebookOnResult(activity, requestCode, resultCode, data);
        GoogleHelper.getInstance().googleOnResult(activity, requestCode, resultCode, data);
        Bus.getDefault().post(new OnActivityResult(requestCode, resultCode, data, activity));
    }

    @Override
    public void cqEncryption(int value) {

    }

    @Override
    public boolean isGMLoginEn(int value) {
        return false;
    }

    @Override
    public void gMOnConfigurationChangedEn(int value) {

    }

    @Override
    public void gMOnConfigurationChangedEn(Activity activity, Configuration newConfig) {
        // Only the null check runs; no SDK state changes on a configuration change.
        logger.print("sdkOnConfigurationChanged called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnConfigurationChanged api.");
        }
    }

    @Override
    public void gMOnCreateEn(Activity activity) {
        logger.print("sdkOnCreate called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnCreate api.");
        }
    }

    @Override
    public void gMOnDestroyEn(Activity activity) {
        logger.print("sdkOnDestroy called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnDestroy api.");
        }
        // fwManager is nulled after destroy so later pause and resume calls skip it; tPay is told
        // to destroy but kept.
        if (fwManager != null) {
            fwManager.destroy();
            fwManager = null;
        }
        if (tPay != null) {
            tPay.onDestroy();
        }
        FBHelper.getInstance().onDestroy();
    }

    @Override
    public void gMOnNewIntentEn(Activity activity, Intent intent) {
        logger.print("sdkOnNewIntent called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnNewIntent api.");
        }
    }

    @Override
    public void gMOnPauseEn(Activity activity) {
        logger.print("sdkOnPause called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnPause api.");
        }
        // Pause and resume reach the floating window only while one exists, between an init and a
        // destroy.
        if (fwManager != null) {
            fwManager.handleOnPause();
        }
    }

    @Override
    public void gMOnRestartEn(Activity activity) {
        logger.print("sdkOnRestart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnRestart api.");
        }
    }

    @Override
    public void gMOnResumeEn(Activity activity) {
        logger.print("sdkOnResume called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnResume api.");
        }
        if (fwManager != null) {
            fwManager.handleOnResume();
        }
    }

    @Override
    public void gMOnStartEn(Activity activity) {
        logger.print("sdkOnStart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStart api.");
        }

    }

    @Override
    public void gMOnStopEn(Activity activity) {
        logger.print("sdkOnStop called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStop api.");
        }
    }

    @Override
    public void gMPayEn(final Activity activity, final EnGMPayBean enGMPayBean, EnGMCallBack payCallback) {
        logger.print("sdkPay called.");

        if (activity == null || enGMPayBean == null || payCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkPay api.");
        }
        gCallback.setPayCallback(payCallback);

        // Pay needs init and login and uses the same codes as bind.
        if (!isSdkInitialized()) {
            Bus.getDefault().post(EvPay.getFail(10005, "sdk not initial."));
            return;
        }

        if (!isSdkLogined()) {
            Bus.getDefault().post(EvPay.getFail(10005, "sdk not login."));
            return;
        }

        NetCheckFlow.checkNet(activity, new NetCheckFlow.NetFlowCallback() {
            @Override
            public void onFail() {
                Bus.getDefault().post(EvPay.getFail(10002, "network error. please check."));
            }

            @Override
            public void onSuccess() {
                doPay(activity, enGMPayBean);
            }

        });

    }

    private void doPay(Activity activity, EnGMPayBean enGMPayBean) {
        // MPayFlow is made once and reused. It runs first, and tPay receives whichever bean its
        // onFinish hands back; that parameter shadows the caller's bean of the same name.
        if (mPayFlow == null) {
            mPayFlow = new MPayFlow();
        }
        mPayFlow.doMPay(activity, enGMPayBean, new MPayFlow.MPayFlowCallback() {
            @Override
            public void onFinish(EnGMPayBean enGMPayBean) {
                tPay.doPay(activity, enGMPayBean);
            }
        });

    }

    @Override
    public String gMSdkGetConfigEn(Activity activity) {
        logger.print("sdkGetConfig called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGetConfig api.");
        }
        // Returns the config's string form; the activity is only null-checked.
        return EnGMApplication.getSdkConfig().toString();
    }

    @Override
    public void gMSubmitDataEn(final Activity activity, EnGMSubmitData enGMSubmitData, EnGMCallBack submitCallback) {
        logger.print("sdkSubmitInfo called.");
        if (activity == null || enGMSubmitData == null) {
            throw new RuntimeException("sdk exception. param contain null, please check sdkSubmitInfo api.");
        }
        gCallback.setSubmitCallback(submitCallback);

        if (!isSdkInitialized()) {
            Bus.getDefault().post(EvSubmit.getFail(10005, "sdk not initial."));
            return;
        }

        if (!isSdkLogined()) {
            Bus.getDefault().post(EvSubmit.getFail(10005, "sdk not login."));
            return;
        }

        // Role and server fields are copied into EnGMData before doSubmit runs; a key missing from
        // the map stores null.
        HashMap<String, String> dataMap = enGMSubmitData.toHash();
        EnGMData.setGameRoleId(dataMap.get(EnGMQuantity.SUBMIT_ROLE_ID));
        EnGMData.setGameRoleName(dataMap.get(EnGMQuantity.SUBMIT_ROLE_NAME));
        EnGMData.setGameRoleLevel(dataMap.get(EnGMQuantity.SUBMIT_ROLE_LEVEL));
        EnGMData.setGameServerId(dataMap.get(EnGMQuantity.SUBMIT_SERVER_ID));
        EnGMData.setGameServerName(dataMap.get(EnGMQuantity.SUBMIT_SERVER_NAME));
        EnGMData.setGameBalance(dataMap.get(EnGMQuantity.SUBMIT_BALANCE));
        EnGMData.setGameVip(dataMap.get(EnGMQuantity.SUBMIT_VIP));
        EnGMData.setGamePartyName(dataMap.get(EnGMQuantity.SUBMIT_PARTY_NAME));
        EnGMData.setGameExt(dataMap.get(EnGMQuantity.SUBMIT_EXT));
        EnGMData.setGameCreateTime(dataMap.get(EnGMQuantity.SUBMIT_CREATE_TIME));
        EnGMData.setGameUpTime(dataMap.get(EnGMQuantity.SUBMIT_UP_TIME));
        EnGMData.setGameLastRoleName(dataMap.get(EnGMQuantity.SUBMIT_LAST_ROLE_NAME));

        EnGMSubmit.getInstance().doSubmit(enGMSubmitData);
    }

    @Override
    public void gMSubmitRBIEn(Activity activity, String submitType, String submitExt) {

        // No argument, init or login check runs here, and the stored role data is left alone; only
        // the type and ext go into the built data.
        EnGMSubmitData.SubmitBuilder builder = new EnGMSubmitData.SubmitBuilder().submitType(submitType).submitExt(submitExt);
        EnGMSubmit.getInstance().doSubmit(builder.build());

    }

    @Override
    public void gMSwitchAccountEn(final Activity activity, EnGMCallBack switchCallback) {
        logger.print("sdkSwitchAccount called.");

        if (activity == null || switchCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkSwitchAccount api.");
        }
        gCallback.setSwitchCallback(switchCallback);

        // Switch is checked against init only, not login.
        if (!isSdkInitialized()) {
            Bus.getDefault().post(EvSwitch.getFail(10005, "sdk not initial."));
            return;
        }

        NetCheckFlow.checkNet(activity, new NetCheckFlow.NetFlowCallback() {
            @Override
            public void onFail() {
                Bus.getDefault().post(EvSwitch.getFail(10002, "network error. please check."));
            }

            @Override
            public void onSuccess() {
                EnGMCore.tAccount.doSwitchAccount(activity);
            }
        });
    }

    @Override
    public boolean isLoginSuccess() {
        logger.print("isLogined called.");
        return isSdkLogined();
    }

    /**
     * Static entry that binds with BIND_ALL on the activity from the last init, with no network,
     * init or login check, so init must have set tAccount and mMainAct first.
     */
    public static void internalBindAccount() {
        tAccount.doBind(mMainAct, EnGMQuantity.BIND_ALL);
    }


    @Override
    public void submitAdjustEvent(String adjustToken, String adjustExt) {
        // The ext value is attached as callback parameter "event" only when non-empty; null and
        // empty both leave it out.
        final AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        if (!TextUtils.isEmpty(adjustExt)) {
            adjustEvent.addCallbackParameter("event", adjustExt);
        }
        // With an activity from init the event is tracked on the UI thread; before init it is
        // tracked on the caller's thread.
        if (mMainAct != null) {
            mMainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Adjust.trackEvent(adjustEvent);
                }
            });
        } else {
            Adjust.trackEvent(adjustEvent);
        }

    }

}
