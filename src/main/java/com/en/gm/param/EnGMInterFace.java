/*
 * Declares the SDK's public surface: init with a channel id, login, account switch and bind,
 * payment, logout, data and RBI submission, config lookup and exit, plus hooks that forward the
 * host Activity's lifecycle events. The init, login, switch, bind, pay, submit-data and exit calls
 * take an EnGMCallBack, while gMLogoutEn takes none and an EnGMLogoutCallBack is registered
 * separately through addGMLogoutCallbackEn.
 */
package com.en.gm.param;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface EnGMInterFace {
    public void gMInitEn(Activity activity, String channelId, EnGMCallBack enGMCallBack);
    public void gMLoginEn(Activity activity, EnGMCallBack pCallback);
    public void gMSwitchAccountEn(Activity activity, EnGMCallBack pCallback);
    public void gMBindAccountEn(Activity activity, String type, EnGMCallBack pCallback);
    public void gMPayEn(Activity activity, EnGMPayBean pEnGMPayBean, EnGMCallBack pCallback);
    public void gMLogoutEn(Activity activity);
    public void addGMLogoutCallbackEn(EnGMLogoutCallBack enGMLogoutCallBack);
    public boolean isLoginSuccess();
    public void gMSubmitDataEn(Activity activity, EnGMSubmitData pEnGMSubmitData, EnGMCallBack pCallback);
    public String gMSdkGetConfigEn(Activity activity);
    public void gMGameExitEn(Activity activity, EnGMCallBack pCallback);
    public void gMOnStartEn(Activity activity);
    public void gMOnResumeEn(Activity activity);
    public void gMOnPauseEn(Activity activity);
    public void gMOnStopEn(Activity activity);
    public void gMOnDestroyEn(Activity activity);
    public void gMOnNewIntentEn(Activity activity, Intent intent);
    /**
     * Mirrors the arguments of Activity.onActivityResult so the host can pass them through
     * unchanged.
     */
    public void gMOnActivityResultEn(Activity activity, int requestCode, int resultCode, Intent data);
    public void gMOnRestartEn(Activity activity);
    /**
     * There are two overloads: one receives the Activity and the full Configuration, the other
     * only an orientation int.
     */
    public void gMOnConfigurationChangedEn(Activity activity, Configuration pConfiguration);
    public void gMOnConfigurationChangedEn(int orientation);
    public void gMOnCreateEn(Activity activity);
    public void submitAdjustEvent(String event_key,String event_value);
    public void cqEncryption(int type);
    public boolean isGMLoginEn(int code);
    void gMSubmitRBIEn(Activity activity, String type, String rbi);
}
