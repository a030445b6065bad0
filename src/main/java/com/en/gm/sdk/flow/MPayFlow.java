/*
 * Sends one payment request and turns the server's reply into a result. doMPay stores the
 * activity, pay bean and callback in shared fields, then posts the request. A reply is parsed into
 * an order id and amount, which are saved in EnGMData and on the bean before the pay submit. The
 * reply state then picks a finish callback, a web-page dialog or a failure event. Request errors
 * show a dialog chosen by the exception type and post a failure event on the bus.
 */
package com.en.gm.sdk.flow;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.exception.XLSSVisitorException;
import com.en.gm.net.params.MPayParam;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.TipsDialog;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.pay.MPayGgDialog;
import com.en.gm.sdk.submit.EnGMSubmit;
import com.en.gm.sdk.view.common.CWConfirmDialog;
import com.en.gm.sdk.view.common.CWTipsDialog;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class MPayFlow {
    /**
     * Time of the last accepted request, in milliseconds. For example, a second tap 400 ms after
     * the first sends nothing.
     */
    private long lastPayRequestTime = 0;

    private Activity payAct;
    private EnGMPayBean payInfo;
    private MPayFlowCallback mPayFlowCallback;
    private MPayGgDialog payDialog;
    /**
     * Page address read from the reply's tips field in state -1 and handed to the dialog that
     * showPayDialog builds.
     */
    private String webHost;

    /**
     * A visitor exception shows a confirm dialog whose confirm starts account binding, and fail
     * code 10001 is posted at once. That branch has no return, so unless the throwable is also a
     * server exception, the 10002 event below is posted too. A server exception posts 10001 only
     * after its tips dialog is confirmed.
     */
    private void dealReqFail(Throwable throwable) {
        dismissPayDialog();
        if (throwable instanceof XLSSVisitorException) {
            // 账号未绑定,提示绑定账号
            XLSSVisitorException xlssVisitorException = ((XLSSVisitorException) throwable);
            CWViewUtils.showConfirmDialog(EnGMCore.getMainAct(), xlssVisitorException.getServerMsg(), true, new CWConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    EnGMCore.internalBindAccount();
                }

                @Override
                public void onCancel() {

                }
            });
            Bus.getDefault().post(EvPay.getFail(10001, xlssVisitorException.getServerMsg()));
        }
        if (throwable instanceof XLSSServerException) {
            CWViewUtils.showTipsConfirm(EnGMCore.getMainAct(), ((XLSSServerException) throwable).getServerMsg(), new CWTipsDialog.TipsConfirmCallback() {
                @Override
                public void onConfirm() {

                    Bus.getDefault().post(EvPay.getFail(10001, ((XLSSServerException) throwable).getServerMsg()));
                }
            });
            // Returning here keeps the 10002 event from being posted for server errors.
            return;
        }
        // 服务器错误提示
        Bus.getDefault().post(EvPay.getFail(10002, throwable.getMessage()));
    }

    /**
     * A missing moid or money field throws, so no state branch runs and fail code 10004 is posted.
     */
    private void dealReqSuccess(EnGMResponse response) {
        dismissPayDialog();
        try {
            JSONObject dataJson = new JSONObject(response.data);
            Log.e("TAG", "dealReqSuccess: " + dataJson.toString());
            String moid = dataJson.getString("moid");
            EnGMData.setCurrentMPayOrder(moid);
            String moMoney = dataJson.getString("money");
            EnGMData.setCurrentMPayMoney(moMoney);
            payInfo.setPayMoid(moid);
            payInfo.setPayMMoney(moMoney);

            // 上报支付
            EnGMSubmit.getInstance().doPaySubmit();

            // State -1 opens the web dialog. States 0 and 2 post failures 10002 and 10006 with a
            // tip. State 1 and any unlisted state clear the report switch and finish with the
            // updated bean.
            switch (response.state) {
                case -1:// 公告url弹窗
                    EnGMData.setFBReportSwitch(true);
                    if (dataJson.has("tips")) {
                        webHost = dataJson.getString("tips");
                        // The mode defaults to 1 when there is no code. Mode 1 shows the pay
                        // choice, and mode 0 opens the page directly. Any other code, or an empty
                        // tips value, shows nothing and posts no event.
                        int disMode = 1;
                        if (dataJson.has("code")) {
                            disMode = dataJson.getInt("code");
                        }
                        if (!TextUtils.isEmpty(webHost)) {
                            if (disMode == 1) {
                                showPayDialog(true);
                            }
                            if (disMode == 0) {
                                // 立即跳转url
                                showPayDialog(false);
                            }
                        }
                    }
                    break;
                case 0:// 网络异常
                    Bus.getDefault().post(EvPay.getFail(10002, "網絡異常，請檢查."));
                    TipsDialog.showTips(payAct, "Please check the network.");
                    break;
                case 1:// 成功
                    EnGMData.setFBReportSwitch(false);
                    mPayFlowCallback.onFinish(payInfo);
                    break;
                case 2:
                    Bus.getDefault().post(EvPay.getFail(10006, "請綁定賬號"));
                    TipsDialog.showTips(payAct, "Please bind account.");
                    break;
                default:
                    EnGMData.setFBReportSwitch(false);
                    mPayFlowCallback.onFinish(payInfo);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Bus.getDefault().post(EvPay.getFail(10004, "MPay parser data error."));
        }

    }

    /**
     * A call within 1000 ms of the last accepted one returns with no request, callback or event,
     * so the caller hears nothing for it.
     */
    private void mPayReq(EnGMPayBean payBean) {
        if (System.currentTimeMillis() - lastPayRequestTime < 1000) {
            return;
        }
        lastPayRequestTime = System.currentTimeMillis();
        MPayParam xlssParam = new MPayParam(payBean, EnGMData.getSdkUser());
        x.http().post(xlssParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                dealReqSuccess(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dealReqFail(ex);

            }

            // Cancellation posts no event.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * The field is nulled even when the dialog was already hidden.
     */
    private void dismissPayDialog() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        payDialog = null;
    }

    private void showPayDialog(Boolean showPayChoice) {
        // 销毁旧窗口
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        payDialog = null;
        // Only one dialog is kept. With showPayChoice false it goes straight to the page.
        payDialog = new MPayGgDialog(payAct, payInfo, EnGMData.getSdkUser(), webHost, showPayChoice, mPayFlowCallback);
        payDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * The fields are overwritten even when the request is throttled. A reply still pending from an
     * earlier call then uses the newer activity, bean and callback.
     */
    public void doMPay(Activity activity, EnGMPayBean payBean, MPayFlowCallback callback) {
        this.payAct = activity;
        this.payInfo = payBean;
        this.mPayFlowCallback = callback;
        mPayReq(payBean);

    }


    /**
     * Receives the bean, with its order id and money already set.
     */
    public interface MPayFlowCallback {
        void onFinish(EnGMPayBean payBean);
    }
}
