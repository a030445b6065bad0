/*
 * Posts a pay query and, on success, records the money value from the reply and submits the
 * returned pay info as a pay event. Each call gets its own task object with its own retry count
 * and main-thread Handler. A failed post is re-run 20 seconds later while RetryPolicy allows it.
 * The Handler is cleared and dropped once the task succeeds, gives up, or is started with null
 * data.
 */
package com.en.gm.sdk.track;

import android.os.Handler;
import android.os.Looper;

import com.en.gm.EnGMQuantity;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.MPayQueryParam;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.submit.EnGMSubmit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadpayTask {
    /**
     * Counts failed posts of this task. Trace with the default limit 3: failures give 1 and 2,
     * which retry, and 3, which stops, so the post runs at most three times.
     */
    int retryTime=0;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread; set to null when the task
     * ends, which ends any further scheduling.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    private UploadpayTask() {

    }

    final void doUploadPayPost(final String payData){
        if (payData==null)
        {
            // Null data ends the task before any request is made and discards pending retries.
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
            return;
        }
        MPayQueryParam mPayQueryParam=new MPayQueryParam();
        x.http().post(mPayQueryParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                try {
                    //成功，记录当前保存的数据
                    JSONObject jsonObject=new JSONObject(result.data);
                    // Both keys must be present; a missing one throws JSONException, which is
                    // caught and printed, and then nothing is recorded and no retry is scheduled.
                    String money=jsonObject.getString("vbk_fopgu");
                    String h_payinfo=jsonObject.getString("htje_sb");
                    //记录
                    EnGMData.setCurrentMPayMoney(money);
                    EnGMSubmit.getInstance().doRdSubmit(EnGMQuantity.SUBMIT_TYPE_PAY,h_payinfo);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof XLSSServerException) {
                    EnGMCore.logger.print(ex.getMessage());
                }

                //失败，未超过重试次数时延迟重新上报
                ++retryTime;
                if (RetryPolicy.canRetry(retryTime)) {
                    if (mHandler != null) {
                        // Each retry is a fresh post with the same payData, made after 20000 ms.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                doUploadPayPost(payData);
                            }
                        }, 20000L);
                    }
                } else {
                    // Limit reached: pending callbacks are dropped and the Handler is released.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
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

    public static void uploadPay(final String payData){
        // A new task per call keeps retry counts and Handlers separate between uploads.
        UploadpayTask uploadpayTask=new UploadpayTask();
        uploadpayTask.doUploadPayPost(payData);
    }
}
