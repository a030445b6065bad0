/*
 * Routes SDK result events from the event bus to the game's pending callbacks, so that each
 * callback fires once per request. registerCallback subscribes this object to Bus, and the setters
 * store one pending callback per operation. Each BusReceiver handler ignores its event while no
 * callback is pending. Otherwise it updates shared state in EnGMCore and EnGMData, calls onSuccess
 * or onFail, and clears the callback. A successful payment also starts a server query whose result
 * feeds a pay report, and unregisterCallback stops delivery and drops every pending callback.
 */
package com.en.gm.sdk;

import android.util.Log;

import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.event.annotation.BusReceiver;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.MPayQueryParam;
import com.en.gm.param.EnGMCallBack;
import com.en.gm.param.EnGMLogoutCallBack;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.event.EvAdData;
import com.en.gm.sdk.event.EvBind;
import com.en.gm.sdk.event.EvExit;
import com.en.gm.sdk.event.EvInit;
import com.en.gm.sdk.event.EvLogin;
import com.en.gm.sdk.event.EvLogout;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.event.EvSubmit;
import com.en.gm.sdk.event.EvSwitch;
import com.en.gm.sdk.flow.MInitFlow;
import com.en.gm.sdk.fw.JSBallEv;
import com.en.gm.sdk.pay.TPay;
import com.en.gm.sdk.submit.EnGMSubmit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.ReflectUtils;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class EnGMCallback {

    /**
     * Used only as a null check before the inventory query after login or switch.
     */
    private EnGMCore sdkCore;
    /**
     * Each pending callback stays null until its setter runs, and its handler sets it back to null
     * after one event, except the logout callback, which is kept.
     */
    private EnGMCallBack initCallback;
    private EnGMLogoutCallBack logoutCallback;
    private EnGMCallBack loginCallback;
    private EnGMCallBack switchCallback;
    private EnGMCallBack payCallback;
    private EnGMCallBack exitCallback;
    private EnGMCallBack bindCallback;
    private EnGMCallBack submitCallback;
    private EnGMCallBack adDataCallback;

    EnGMCallback(EnGMCore sdkCore) {
        this.sdkCore = sdkCore;
    }

    //支付成功后即刻查询发货
    private void MPayQuery() {
        // Runs after the pay callback has already been notified, so its outcome never reaches the
        // game, only the report.
        MPayQueryParam param = new MPayQueryParam();
        x.http().post(param, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                Log.e("TAG", "onSuccess: 是否走了成功"+result.toString() );
                try {
                    // getString throws JSONException when money or pway is missing; the catch then
                    // prints it, and neither the stored amount nor the pay report is updated.
                    JSONObject dataJson = new JSONObject(result.data);
                    String money = dataJson.getString("money");
                    String pway = dataJson.getString("pway");
                    EnGMData.setCurrentMPayMoney(money);
                    // The amount is stored before doRdSubmit runs, so the report can read the
                    // current payment money from EnGMData.
                    EnGMSubmit.getInstance().doRdSubmit(EnGMQuantity.SUBMIT_TYPE_PAY, pway);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only server exceptions are logged; any other error ends the query silently.
                if (ex instanceof XLSSServerException) {
                    EnGMCore.logger.print(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @BusReceiver
    public void onAdDataEvent(EvAdData data) {
        EnGMCore.logger.print("onAdDataEvent --> " + data.toString());
        if (adDataCallback == null) {
            return;
        }
        if (data.getRet() == EvAdData.SUCCESS) {
            adDataCallback.onSuccess(data.getAdsInfo());
        } else {
            adDataCallback.onFail(data.getAdsCode(), data.getAdsMsg());
        }
        // Clearing here makes later ad events with no new setter call fall into the early return
        // above.
        adDataCallback = null;
    }

    @BusReceiver
    public void onBindEvent(EvBind data) {
        EnGMCore.logger.print("onBindEvent --> " + data.toString());
        if (bindCallback == null) {
            return;
        }
        if (data.getRet() == EvBind.SUCCESS) {
            bindCallback.onSuccess(data.getBindInfo());
        } else {
            bindCallback.onFail(data.getBindCode(), data.getBindMsg());
        }
        bindCallback = null;
    }

    @BusReceiver
    public void onExitEvent(EvExit data) {
        EnGMCore.logger.print("onExitEvent --> " + data.toString());
        if (exitCallback == null) {
            return;
        }
        if (data.getRet() == EvExit.SUCCESS) {
            // On success the whole object unregisters, which also drops every other pending
            // callback, and no further bus events reach this instance until registerCallback runs
            // again.
            exitCallback.onSuccess(data.getExitInfo());
            unregisterCallback();
        } else {
            // On failure the floating ball is shown again before the game hears of it.
            Bus.getDefault().post(JSBallEv.getShow());
            exitCallback.onFail(data.getExitCode(), data.getExitMsg());
        }
        exitCallback = null;
    }

    @BusReceiver
    public void onInitEvent(EvInit data) {
        EnGMCore.logger.print("onInitEvent --> " + data.toString());
        if (initCallback == null) {
            return;
        }
        // The init lock is released on both success and failure, so a retry can start; an event
        // arriving with no pending callback leaves the lock as it was.
        MInitFlow.setInitLock(false);
        if (data.getRet() == EvInit.SUCCESS) {
            // The initialized flag is set before onSuccess, so code in the callback already sees
            // the SDK as initialized.
            EnGMCore.setSdkInitialized(true);
            initCallback.onSuccess(data.getAdsInfo());
        } else {
            initCallback.onFail(data.getInitCode(), data.getInitMsg());
        }
        initCallback = null;
    }

    @BusReceiver
    public void onLoginEvent(EvLogin data) {
        EnGMCore.logger.print("onLoginEvent --> " + data.toString());
        if (loginCallback == null) {
            return;
        }
        if (data.getRet() == EvLogin.SUCCESS) {
            // The logged-in flag is set before the game callback, then a login report is sent and
            // the product inventory query starts.
            EnGMCore.setSdkLogined(true);
            loginCallback.onSuccess(data.getUserInfo());
            // 数据上报
            EnGMSubmitData enGMSubmitData = new EnGMSubmitData.SubmitBuilder()
                    .submitType(EnGMQuantity.SUBMIT_TYPE_SDK_LOGIN)
                    .build();
            EnGMSubmit.getInstance().doSubmit(enGMSubmitData);

            //登陆成功 开始查询商品信息
            if (sdkCore!=null){
                   TPay.doQueryInventory(EnGMCore.getMainAct());
            }
        } else {
            loginCallback.onFail(data.getLoginCode(), data.getLoginMsg());
        }
        // These two steps run whether login succeeded or failed, so the floating ball is enabled
        // and shown in both cases.
        EnGMData.setFwSwitchStatus(true);
        Bus.getDefault().post(JSBallEv.getShow());
        loginCallback = null;
    }

    @BusReceiver
    public void onLogoutEvent(EvLogout data) {
        EnGMCore.logger.print("onLogoutEvent");
        if (logoutCallback == null) {
            return;
        }

        // Unlike the other handlers this one ignores the event contents and does not clear its
        // callback, so every later logout event fires it again until unregisterCallback.
        EnGMCore.setSdkLogined(false);
        EnGMData.setDoLogout(true);
        Bus.getDefault().post(JSBallEv.getHide());
        // The callback's onLogoutSuc is called by name through ReflectUtils, so that name must
        // match a method of the callback object.
        ReflectUtils.reflect(logoutCallback).method("onLogoutSuc");
    }

    @BusReceiver
    public void onPayEvent(EvPay data) {
        EnGMCore.logger.print("onPayEvent --> " + data.toString());
        if (payCallback == null) {
            return;
        }
        if (data.getRet() == EvPay.SUCCESS) {
            payCallback.onSuccess(data.getPayInfo());
            // The server query starts after onSuccess, and its result arrives later, without
            // holding up this handler.
            MPayQuery();
        } else {
            payCallback.onFail(data.getPayCode(), data.getPayMsg());
        }
        //支付回调后显示按钮
        Bus.getDefault().post(JSBallEv.getShow());
        payCallback = null;
    }

    @BusReceiver
    public void onSubmitEvent(EvSubmit data) {
        EnGMCore.logger.print("onSubmitEvent --> " + data.toString());
        if (submitCallback == null) {
            return;
        }
        if (data.getRet() == EvSubmit.SUCCESS) {
            submitCallback.onSuccess(data.getSubmitInfo());
        } else {
            submitCallback.onFail(data.getSubmitCode(), data.getSubmitMsg());
        }
        submitCallback = null;
    }

    @BusReceiver
    public void onSwitchEvent(EvSwitch data) {
        EnGMCore.logger.print("onSwitchEvent --> " + data.toString());
        if (switchCallback == null) {
            return;
        }
        if (data.getRet() == EvSwitch.SUCCESS) {
            // Unlike login, state and the floating ball change only on success, and no login
            // report is sent.
            EnGMCore.setSdkLogined(true);
            EnGMData.setFwSwitchStatus(true);
            Bus.getDefault().post(JSBallEv.getShow());
            switchCallback.onSuccess(data.getUserInfo());
            //登陆成功 开始查询商品信息
            if (sdkCore!=null){
                TPay.doQueryInventory(EnGMCore.getMainAct());
            }
        } else {
            switchCallback.onFail(data.getSwitchCode(), data.getSwitchMsg());
        }
        switchCallback = null;
    }

    EnGMCallback registerCallback() {
        // Must run before any result event is posted, or no handler in this class receives it.
        Bus.getDefault().register(this);
        return this;
    }

    /**
     * Setting a new callback while one is still pending replaces it, and the earlier one is never
     * called.
     */
    void setAdDataCallback(EnGMCallBack adDataCallback) {
        this.adDataCallback = adDataCallback;
    }

    void setBindCallback(EnGMCallBack bindCallback) {
        this.bindCallback = bindCallback;
    }

    void setExitCallback(EnGMCallBack exitCallback) {
        this.exitCallback = exitCallback;
    }

    void setInitCallback(EnGMCallBack initCallback) {
        this.initCallback = initCallback;
    }

    void setLoginCallback(EnGMCallBack loginCallback) {
        this.loginCallback = loginCallback;
    }

    void setLogoutCallback(EnGMLogoutCallBack logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    void setPayCallback(EnGMCallBack payCallback) {
        this.payCallback = payCallback;
    }

    void setSubmitCallback(EnGMCallBack submitCallback) {
        this.submitCallback = submitCallback;
    }

    void setSwitchCallback(EnGMCallBack switchCallback) {
        this.switchCallback = switchCallback;
    }

    public void unregisterCallback() {
        // Unsubscribes first, then clears every pending callback, including the logout one that
        // its handler keeps.
        Bus.getDefault().unregister(this);

        initCallback = null;
        logoutCallback = null;
        loginCallback = null;
        switchCallback = null;
        payCallback = null;
        exitCallback = null;
        bindCallback = null;
        submitCallback = null;
        adDataCallback = null;
    }
}
