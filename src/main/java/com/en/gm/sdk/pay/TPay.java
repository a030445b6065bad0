/*
 * Starts Google Play purchases. doPay posts an SPayParam order request tagged "google" for the
 * current SDK user. On success it reads productid and uuid from the response data and launches the
 * GoogleBilling flow on payActivity. Failures become EvPay fail events on the Bus: 10001 for
 * server errors, 10002 for other errors and 10004 for unparseable data.
 */
package com.en.gm.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.SPayParam;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.pay.google.GoogleBilling;
import com.en.gm.x.common.Callback;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class TPay {

    private Context mContext;
    private static final String TAG = "TPay";

    /**
     * Static, so each new TPay replaces it, and the static doQueryInventory uses whichever
     * instance was made last. It is null until a TPay is constructed.
     */
    private static GoogleBilling googleBilling;

    public static final String WAY_GOOGLE = "google";
    private Activity payActivity;

    public TPay(Activity act) {
        this.mContext = act;
        googleBilling = new GoogleBilling(act);
    }

    public static void print(String msg) {
        EnGMCore.logger.print(TAG + " --> " + msg);
    }

    public void doPay(Activity activity, EnGMPayBean params) {
        // Kept because the HTTP callback runs later and needs this activity to launch the billing
        // flow.
        payActivity = activity;
        SPayParam commonSPay = new SPayParam(params, EnGMData.getSdkUser(), WAY_GOOGLE);
        x.http().post(commonSPay, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse response) {
                dealOrderReqSuccess(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dealOrderReqFail(ex);
            }

            // A cancelled request posts no pay event at all.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void dealOrderReqFail(Throwable ex) {
        // Server exceptions carry a server message. Any other throwable uses getMessage, which may
        // be null.
        if (ex instanceof XLSSServerException) {
            Bus.getDefault().post(EvPay.getFail(10001, ((XLSSServerException) ex).getServerMsg()));
        } else {
            Bus.getDefault().post(EvPay.getFail(10002, ex.getMessage()));
        }
    }

    private void dealOrderReqSuccess(EnGMResponse response) {
        try {
            // The data must be a JSON object holding both keys. For example,
            // {"productid":"sku1","uuid":"t1"} launches billing for sku1 with trade id t1, while a
            // missing key throws and posts 10004.
            JSONObject jsonObject = new JSONObject(response.data);
            String sku = jsonObject.getString("productid");
            String tradeId = jsonObject.getString("uuid");
            googleBilling.launchBillingFlow(payActivity, sku, tradeId);
        } catch (JSONException e) {
            e.printStackTrace();
            Bus.getDefault().post(EvPay.getFail(10004, "SPay parser data error."));
        }
    }

    public void initPay(Activity activity) {
        googleBilling.startSetup();
    }

    public static void doQueryInventory(Activity activity) {
        googleBilling.queryInAppPurchases();
    }

    public void onDestroy() {
        if (googleBilling != null) {
            googleBilling.destroy();
        }
    }
}
