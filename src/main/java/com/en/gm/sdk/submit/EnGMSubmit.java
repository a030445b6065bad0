/*
 * Reports game events to the game server and to Adjust analytics through one lazily created
 * instance. doSubmit posts the game's submit data. Its reply may open a store page or show a
 * notice dialog, and otherwise becomes an EvSubmit success or failure on the Bus. doRdSubmit and
 * doPaySubmit post a third-party event type. When the server answers with push "1", they forward
 * the matching Adjust event: login, registration, purchase revenue plus order, or pay revenue.
 * Adjust event tokens come from literal names, apart from the purchase token, which is read from
 * app meta-data.
 */
package com.en.gm.sdk.submit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.params.EventSubmitParam;
import com.en.gm.net.params.EventThirdSubmitParam;
import com.en.gm.net.params.FeiLParam;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.TNNoticeDialog;
import com.en.gm.sdk.event.EvSubmit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.AppUtils;
import com.en.gm.x.x;

import java.math.BigDecimal;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EnGMSubmit {
    /**
     * Holds at most one notice dialog; a new notice dismisses and replaces the previous one.
     */
    private TNNoticeDialog submitNoticeDialog;
    /**
     * Used only by doPaySubmit; the other Adjust methods build local events.
     */
    private AdjustEvent adjustEvent;

    private EnGMSubmit() {
    }

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final EnGMSubmit INSTANCE = new EnGMSubmit();
    }

    public static EnGMSubmit getInstance() {
        return EnGMSubmit.SingletonHolder.INSTANCE;
    }

    public void doSubmit(EnGMSubmitData enGMSubmitData) {
        // The role-creation Adjust event is sent before the post, whatever the server later
        // answers.
        if (Objects.equals(enGMSubmitData.getSubmitType(), EnGMQuantity.SUBMIT_TYPE_CREATE)) {
            doRoleCreateSubmit();
        }


        EventSubmitParam mSubmitParam = new EventSubmitParam(enGMSubmitData);
        x.http().post(mSubmitParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                String data = result.data;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A "pkg" value opens that package's store page in the market app. If no
                    // activity handles the market link, the web page is opened instead.
                    if (jsonObject.has("pkg")) {
                        String packageId  = jsonObject.getString("pkg");
                        try {
                            EnGMCore.getMainAct().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                        } catch (ActivityNotFoundException anfe) {
                            EnGMCore.getMainAct().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
                        }
                    }

                    System.out.println("data ="+data);
                    if (jsonObject.has("nurl")) {
                        String url = jsonObject.getString("nurl");
                        // The dialog is shown only when buildCommonWebUrl returns a non-empty
                        // result, yet it is given the raw "nurl" value rather than that result.
                        if (!TextUtils.isEmpty(FeiLParam.buildCommonWebUrl(jsonObject.getString("nurl"), true))) {
                            if (null != submitNoticeDialog && submitNoticeDialog.isShowing()) {
                                submitNoticeDialog.dismiss();
                            }
                            submitNoticeDialog = null;
                            submitNoticeDialog = new TNNoticeDialog(EnGMCore.getMainAct(), url, new TNNoticeDialog.NoticeCallback() {
                                @Override
                                public void onFinish() {
                                }
                            });
                            submitNoticeDialog.show();
                            // Returning here means no EvSubmit event is posted when a notice is
                            // shown.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON skips the store and notice handling but still
                    // reaches the state check below.
                    e.printStackTrace();
                }


                // State 0 becomes failure 10001; any other state is reported as success.
                if (result.state == 0) {
                    Bus.getDefault().post(EvSubmit.getFail(10001, "result data is null."));
                } else {
                    Bus.getDefault().post(EvSubmit.getSucc());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Bus.getDefault().post(EvSubmit.getFail(2, "submit fail"));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void doRdSubmit(String submitType, String submitMsg) {
        EventThirdSubmitParam mThirdSubmitParam = new EventThirdSubmitParam(submitType);
        x.http().post(mThirdSubmitParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                // State 0 fails with 10001. Other states post success after any Adjust forwarding;
                // only state 1 is inspected for the push flag.
                if (result.state == 0) {
                    Bus.getDefault().post(EvSubmit.getFail(10001, "result data is null."));
                    return;
                }
                String data = result.data;

                if (result.state == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString returns an empty string for a missing key, so a reply without
                        // "push" forwards nothing.
                        if ("1".equals(jsonObject.optString("push"))) {
                            if (submitType.equals(EnGMQuantity.SUBMIT_TYPE_LOGIN)) {
                                Log.e("TAG", "onSuccess:doRdSubmit->登录事件 ");
                                doLoginSubmit();
                            }
                            else if (submitType.equals(EnGMQuantity.SUBMIT_TYPE_REG)) {
                                doRegSubmit();
                                Log.e("TAG", "onSuccess:doRdSubmit->注册事件 ");
                            }
                            else if (submitType.equals(EnGMQuantity.SUBMIT_TYPE_ACTIVE)) {
                            }
                            else if (submitType.equals(EnGMQuantity.SUBMIT_TYPE_PAY)) {
                                Log.e("TAG", "onSuccess:doRdSubmit->支付事件 ");

                                doPurchaseSubmit();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                Bus.getDefault().post(EvSubmit.getSucc());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Bus.getDefault().post(EvSubmit.getFail(2, "third-party submit fail"));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    public void doPaySubmit() {
        EventThirdSubmitParam mThirdSubmitParam = new EventThirdSubmitParam(EnGMQuantity.SUBMIT_TYPE_PAY);
        x.http().post(mThirdSubmitParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                String data = result.data;
                if (result.state == 0) {
                    Bus.getDefault().post(EvSubmit.getFail(10001, "result data is null."));
                    return;
                }

                if (result.state == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if ("1".equals(jsonObject.optString("push"))) {
                            // The current pay amount string is parsed exactly, then converted to
                            // double for Adjust. For example, "4.99" becomes revenue 4.99 USD.
                            BigDecimal payMoney = new BigDecimal(EnGMData.getCurrentMPayMoney());
                            adjustEvent = new AdjustEvent("ADJUST_PAY_EVENT_TOKEN");
                            adjustEvent.setRevenue(Double.parseDouble(String.valueOf(payMoney)), "USD");
                            Adjust.trackEvent(adjustEvent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Bus.getDefault().post(EvSubmit.getSucc());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Bus.getDefault().post(EvSubmit.getFail(2, "third-party submit fail"));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    //上报登陆
    public void doLoginSubmit() {
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_LOGIN_EVENT_TOKEN");
        Log.e("TAG", "logRegEvent: 上报Adjust 登录事件 ");
        Adjust.trackEvent(adjustEvent);
    }

    //上报注册
    public void doRegSubmit() {
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_REG_EVENT_TOKEN");
        Log.e("TAG", "logRegEvent: 上报Adjust 注册事件 ");
        Adjust.trackEvent(adjustEvent);
    }


    //上报支付
    public void doPurchaseSubmit() {
        BigDecimal purchaseAmount = new BigDecimal(EnGMData.getCurrentMPayMoney());

        // Unlike the other events, the purchase token is looked up in the app's meta-data under
        // this key.
        AdjustEvent adjustEvent = new AdjustEvent(AppUtils.getMetaData("ADJUST_PURCHASE_TOKEN"));
        Log.e("TAG", "logPurchasedEvent: 上报Adjust 付费事件");
        adjustEvent.setRevenue(Double.parseDouble(String.valueOf(purchaseAmount)), "USD");
        Adjust.trackEvent(adjustEvent);

        // Each purchase report is followed by a separate order event.
        doOrderSubmit();
    }

    private void doOrderSubmit() {
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_ORDER_EVENT_TOKEN");
        // The order id attached to the event is the value returned by EnGMData.getDuid.
        adjustEvent.setOrderId(EnGMData.getDuid());
        Adjust.trackEvent(adjustEvent);
    }

    //上报创角
    public void doRoleCreateSubmit() {
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_ROLE_CREATE_EVENT_TOKEN");
        Log.e("TAG", "logRegEvent: 上报Adjust 创角事件 ");
        Adjust.trackEvent(adjustEvent);
    }

}
