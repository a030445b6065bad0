/*
 * Exposes the game-facing SDK interface as a process-wide singleton and forwards its calls to one
 * EnGMCore created with the facade. Games call init, login, payment, data submission and exit
 * through getInstance. They also relay their Activity lifecycle, result, intent and configuration
 * callbacks, so the core receives the same events as the game's activity. The facade keeps no
 * state besides the core, so call order and preconditions are those of EnGMCore.
 */
package com.en.gm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.en.gm.log.LogFactory;
import com.en.gm.log.YuHouLog;
import com.en.gm.param.EnGMCallBack;
import com.en.gm.param.EnGMInterFace;
import com.en.gm.param.EnGMLogoutCallBack;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.EnGMCore;

public class EnGMMainSDK implements EnGMInterFace {

    private static final String TAG = "proxy";
    static YuHouLog logger = LogFactory.getLog(TAG, true);


    /**
     * Created once per facade and never replaced, so each forwarded call on this facade reaches
     * the same core.
     */
    private final EnGMCore mSDKCore;

    /**
     * The constructor is public, so calling new gives a separate facade with its own core, not the
     * one getInstance returns.
     */
    public EnGMMainSDK() {
        mSDKCore = new EnGMCore();
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once, even with concurrent first calls.
     */
    private static class InstanceHolder {
        private static final EnGMMainSDK INSTANCE = new EnGMMainSDK();
    }

    public static EnGMMainSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }



    @Override
    public void gMInitEn(Activity mActivity, String gameId, EnGMCallBack callback) {
        // Passes the activity, game id and callback unchanged to the core.
        mSDKCore.gMInitEn(mActivity, gameId, callback);

    }

    @Override
    public void gMLoginEn(Activity mActivity, EnGMCallBack callback) {

        mSDKCore.gMLoginEn(mActivity, callback);
    }

    @Override
    public void gMLogoutEn(Activity mActivity) {
        mSDKCore.gMLogoutEn(mActivity);
    }

    @Override
    public void addGMLogoutCallbackEn(EnGMLogoutCallBack gMLogoutCallback) {
        // The logout callback is registered on the core separately from gMLogoutEn, which takes no
        // callback.
        mSDKCore.addGMLogoutCallbackEn(gMLogoutCallback);
    }

    @Override
    public void gMBindAccountEn(Activity mActivity, String bindUrl, EnGMCallBack gMCallback) {
        mSDKCore.gMBindAccountEn(mActivity, bindUrl, gMCallback);
    }

    @Override
    public void gMSwitchAccountEn(Activity mContext, EnGMCallBack gMCallback) {
        mSDKCore.gMSwitchAccountEn(mContext, gMCallback);

    }

    @Override
    public void gMPayEn(Activity mActivity, EnGMPayBean enGMPayBean, EnGMCallBack gameCallback) {
        mSDKCore.gMPayEn(mActivity, enGMPayBean, gameCallback);
    }

    @Override
    public void gMSubmitRBIEn(Activity mActivity, String rbiName, String rbiData) {
        mSDKCore.gMSubmitRBIEn(mActivity, rbiName, rbiData);

    }
    /*****************combSubmitData*******************/
    @Override
    public void gMSubmitDataEn(Activity mActivity, EnGMSubmitData gMSubmitData, EnGMCallBack gameCallback) {
        mSDKCore.gMSubmitDataEn(mActivity, gMSubmitData, gameCallback);

    }
    /*****************combSubmitData*******************/
    /*****************combGameExit*******************/
    @Override
    public void gMGameExitEn(Activity mActivity, EnGMCallBack callback) {
        mSDKCore.gMGameExitEn(mActivity, callback);

    }

    @Override
    public String gMSdkGetConfigEn(Activity mContext) {
        return mSDKCore.gMSdkGetConfigEn(mContext);

    }

    /*****************combGameExit*******************/
    /*****************combActivity*******************/
    @Override
    public void gMOnActivityResultEn(Activity mActivity, int requestCode, int resultCode, Intent data) {
        // Forwards the request code, result code and data unchanged to the core.
        mSDKCore.gMOnActivityResultEn(mActivity, requestCode, resultCode, data);

    }

    @Override
    public void gMOnConfigurationChangedEn(Activity mContext, Configuration configuration) {
        mSDKCore.gMOnConfigurationChangedEn(mContext, configuration);

    }



    @Override
    public void gMOnNewIntentEn(Activity mContext, Intent intent) {
        mSDKCore.gMOnNewIntentEn(mContext, intent);

    }

    @Override
    public void gMOnPauseEn(Activity context) {
        // Each lifecycle forward from here on passes the Activity to the core method for the same
        // stage, with no other work.
        mSDKCore.gMOnPauseEn(context);
    }

    @Override
    public void gMOnRestartEn(Activity context) {
        mSDKCore.gMOnRestartEn(context);
    }

    @Override
    public void gMOnResumeEn(Activity context) {
        mSDKCore.gMOnResumeEn(context);
    }

    @Override
    public void gMOnStartEn(Activity context) {
        mSDKCore.gMOnStartEn(context);
    }

    @Override
    public void gMOnStopEn(Activity context) {
        mSDKCore.gMOnStopEn(context);
    }

    @Override
    public void gMOnCreateEn(Activity context) {
        mSDKCore.gMOnCreateEn(context);
    }

    @Override
    public void gMOnDestroyEn(Activity context) {
        mSDKCore.gMOnDestroyEn(context);
    }

    /*****************combActivity*******************/


    @Override
    public boolean isLoginSuccess() {
        // Reports the core's login state as is.
        return mSDKCore.isLoginSuccess();
    }

    @Override
    public void submitAdjustEvent(String eventKey, String eventValue) {
        // Key and value reach the core as given.
        mSDKCore.submitAdjustEvent(eventKey, eventValue);
    }


    @Override public void cqEncryption(int cqT) {
        addSuccessAb();
    }

    @Override public boolean isGMLoginEn(int cqT) {
        addSuccessAb();
        return false;
    }

    @Override public void gMOnConfigurationChangedEn(int cqT) {
        addSuccessAb();
    }

    private void addSuccessAb() {

    }
}
