/*
 * Hosts a payment web page. It reads webUrl from the launching intent, titles the screen with the
 * app label, and embeds an SdkWebViewHolder that fills contentRl. WebJsBridge is exposed to page
 * script under EnGMQuantity.WEB_NAME, so the page can close the activity through closePay; the
 * user can close it through closeBtn. However it ends, onDestroy releases the web view, clears
 * pending handler posts and posts a pay event on the Bus.
 */
package com.en.gm.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.event.EvPay;
import com.en.gm.sdk.view.webview.SdkWebViewHolder;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

public class PayWebActivity extends Activity {

    RelativeLayout contentRl;
    TextView tvTitle;
    ImageButton closeBtn;
    SdkWebViewHolder sdkWebViewHolder;
    /**
     * Static, so it is shared by every instance. Each onCreate overwrites it from the intent
     * before initWebView reads it.
     */
    private static String webUrl = "";
    /**
     * Bound to the main looper, so bridge calls arriving off the UI thread can be moved back onto
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "webUrl" key matches the extra that MPayGgDialog puts on the intent.
        webUrl = getIntent().getStringExtra("webUrl");
        EnGMCore.logger.print(webUrl);
        setContentView(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_9"), this));

        tvTitle = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_62"), this));
        closeBtn = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_63"), this));
        contentRl = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_64"), this));
        String title = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Must run after contentRl is found, because the web view is added into it.
        initWebView();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initWebView() {
        sdkWebViewHolder = new SdkWebViewHolder(this, false);
        //支付界面全屏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentRl.addView(sdkWebViewHolder.getHolderView(), lp);
        //将接口加入网页
        sdkWebViewHolder.getSdkWebView().addJavascriptInterface(new WebJsBridge(), EnGMQuantity.WEB_NAME);
        sdkWebViewHolder.loadUrl(webUrl);
        EnGMCore.logger.print(webUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sdkWebViewHolder != null) {
            sdkWebViewHolder.destroy();
            sdkWebViewHolder = null;
        }

        if (mHandler != null) {
            // Drops any finish runnable that closePay posted but that has not run yet.
            mHandler.removeCallbacksAndMessages(null);
        }

        //发送一个支付事件：支付状态未知
        Bus.getDefault().post(EvPay.getSucc("支付状态未知，请游戏端按需发货"));
    }

    private class WebJsBridge {


        /**
         * Page script calls this on a WebView thread, not the UI thread, so finish is posted
         * through mHandler.
         */
        @JavascriptInterface
        public void closePay(String payState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
