/*
 * Runs SDK initialization: doMInit takes a static lock, may show a splash, and posts an InitParam
 * request over x.http(). Once any splash is gone, a successful response is parsed: server switches
 * are copied into EnGMData, the Facebook and Google helpers are set up, and an update dialog may
 * be shown, ending in MInitCallback.onFinish with a JSON summary. Network errors retry with
 * growing delays; server errors, exhausted retries and parse errors are posted to Bus as EvInit
 * failures and never reach the callback.
 */
package com.en.gm.sdk.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.en.gm.EnGMApplication;
import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.InitParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.SplashDialog;
import com.en.gm.sdk.dialog.Update;
import com.en.gm.sdk.dialog.UpdateView;
import com.en.gm.sdk.event.EvInit;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.user.helper.google.GoogleHelper;
import com.en.gm.sdk.view.common.CWTipsDialog;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class MInitFlow {
    private Activity initActivity;
    private MInitCallback initCallback;
    /**
     * Counts non-server errors for this instance and is not reset in this class, so all retries
     * share one budget.
     */
    private int initRetryTime = 0;
    private static final int INIT_RETRY_MAX = 2;
    private EnGMResponse mInitResponse;
    private SplashDialog mSplashDialog;
    private static long startSplashTime;
    private static final int SPLASH_TIME = 1500;
    /**
     * Static and shared by all instances: doMInit sets it and only setInitLock clears it, so later
     * doMInit calls return early until setInitLock(false) is called.
     */
    private static boolean initLock = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static boolean isFirstInit = true;

    /**
     * The only route to the caller's callback, reached only on success; it closes any remaining
     * splash first.
     */
    private void callInitFinish(String info) {
        dismissInitSplash();
        if (initCallback != null) {
            initCallback.onFinish(info);
        }
    }

    private void dealDataFlow(EnGMResponse initResponse) {
        try {
            // Empty data or the literal "[]" skips parsing and finishes with the fixed success
            // text; any other data must parse as a JSON object, or failure 10004 is posted.
            if (TextUtils.isEmpty(initResponse.data) || initResponse.data.equals("[]")) {
                callInitFinish("init success.");
                return;
            }
            JSONObject initData = new JSONObject(initResponse.data);
            dealDuid(initData);
        } catch (Exception e) {
            e.printStackTrace();
            Bus.getDefault().post(EvInit.getFail(10004, "MInit parser data error."));
        }
    }

    /**
     * Any JSONException here, such as a non-numeric is_fb_login, stops midway and posts failure
     * 10004, with the earlier EnGMData settings already applied.
     */
    private void dealDuid(JSONObject jsonData) {
        Log.e("TAG", "dealDuid: "+jsonData.toString() );
        try {

            String fbId = "11111111111111";
            if(jsonData.has("fbid"))
            {
                fbId = jsonData.getString("fbid");
            }
            // Each login flag is true only for the integer 1, and a missing key resets it to false
            // rather than keeping an earlier value.
            if (jsonData.has("is_fb_login")) {
                EnGMData.setInitFB(jsonData.getInt("is_fb_login") == 1);
            }else {
                EnGMData.setInitFB(false);
            }
            if (jsonData.has("is_google_login")) {
                EnGMData.setInitGG(jsonData.getInt("is_google_login") == 1);
            }else {
                EnGMData.setInitGG(false);
            }
            if (jsonData.has("is_yk_login")) {
                EnGMData.setInitYk(jsonData.getInt("is_yk_login") == 1);
            }else {
                EnGMData.setInitYk(false);
            }

            if (jsonData.has("ftoken")) {
                String fbLaunchToken = jsonData.getString("ftoken");
                FBHelper.getInstance().facebookInit(initActivity.getApplicationContext(),fbId, fbLaunchToken);
            }
            if (jsonData.has("ggid")) {
                String ggid = jsonData.getString("ggid");
                GoogleHelper.getInstance().init(initActivity.getApplicationContext(),ggid);
            }
            if (jsonData.has("duid")) {
                EnGMData.setDuid(jsonData.getString("duid"));
            }
            if(jsonData.has("prompt"))
            {
                String prompt = jsonData.getString("prompt");
                EnGMData.setHorsePrompt(prompt);
            }
            if (jsonData.has("gsy")){
                String gsy = jsonData.getString("gsy");
                EnGMData.setSdkGsy(gsy);
            }
            // These two only move one way: is_xfc "1" turns the switch on and is_yk_login "0"
            // turns guest login off; other values leave EnGMData as it was.
            if (jsonData.has("is_xfc") && "1".equals(jsonData.getString("is_xfc"))) {
                EnGMData.setFwGameSwitchStatus(true);
            }
            if (jsonData.has("is_yk_login") && "0".equals(jsonData.getString("is_yk_login"))) {
                EnGMData.setGuestLoginSwitchStatus(false);
            }

            // Becomes initInfo, e.g. {"adsData":{...},"state":1} when both keys are present or {}
            // when neither is; extraData must itself hold JSON text.
            JSONObject resultJO = new JSONObject();
            if (jsonData.has("extraData")) {
                resultJO.put("adsData", new JSONObject(jsonData.getString("extraData")));
            }
            if (jsonData.has("state")) {
                resultJO.put("state", jsonData.getInt("state"));
            }
            if (jsonData.has("modifypwd_url")){
                EnGMData.setModifyPwdUrl(jsonData.getString("modifypwd_url"));
            }
            dealUpdate(jsonData, resultJO.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Bus.getDefault().post(EvInit.getFail(10004, "MInit parser data error."));
        }
    }

    /**
     * Server errors fail at once with 10001. Otherwise the first error retries after 1000 ms and
     * the second after 2000 ms; the third makes the count 3, above INIT_RETRY_MAX, and posts
     * 10002, so at most three requests go out.
     */
    private void dealReqFail(Throwable error) {
        if (error instanceof XLSSServerException) {
            Bus.getDefault().post(EvInit.getFail(10001, ((XLSSServerException) error).getServerMsg()));
        } else {
            if (++initRetryTime > INIT_RETRY_MAX) {
                Bus.getDefault().post(EvInit.getFail(10002, error.getMessage()));
                return;
            }
            mHandler.postDelayed(this::requestInit, initRetryTime * 1000);
        }
    }

    private void dealReqSuccess(EnGMResponse initResponse) {
        mInitResponse = initResponse;
        // With a visible splash, the response is only stored and the splash is closed, either now
        // or when SPLASH_TIME is reached; parsing then runs from the splash callback, which reads
        // mInitResponse.
        if (shouldShowSplash() && mSplashDialog != null && mSplashDialog.isShowing()) {
            long timeSpan = System.currentTimeMillis() - startSplashTime;
            if (timeSpan > SPLASH_TIME) {
                dismissInitSplash();
            } else {
                // Example: a response 600 ms after the splash appeared schedules the dismissal 900
                // ms later, while one at 2000 ms closes the splash at once.
                mHandler.postDelayed(this::dismissInitSplash, SPLASH_TIME - timeSpan);
            }
        } else {
            dealDataFlow(mInitResponse);
        }
    }

    private void dealSplashFlow() {
        if (!shouldShowSplash()) {
            return;
        }

        if (mSplashDialog == null) {
            mSplashDialog = new SplashDialog(initActivity, new SplashDialog.SplashCallback() {
                @Override
                public void onFinish() {
                    // If this runs before a response is stored it does nothing; a response that
                    // arrives after the splash has closed takes the direct branch in
                    // dealReqSuccess.
                    if (mInitResponse != null) {
                        dealDataFlow(mInitResponse);
                    }
                }
            });
        }

        try {
            if (!mSplashDialog.isShowing()) {
                mSplashDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startSplashTime = System.currentTimeMillis();
    }

    /**
     * The guide prompt does not hold up the flow; only utype 2 or 3, with uurl and uct also
     * present, defers callInitFinish to the update view's onFinish, and any other case finishes at
     * once.
     */
    private void dealUpdate(JSONObject jo, String initInfo) {
        try {
            if(jo.has("mptguide")&&jo.getInt("mptguide")==1){
                String mptguide_content=initActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_13"),initActivity));
                if(jo.has("mptguide_content")){
                    mptguide_content=jo.getString("mptguide_content");
                }
                CWViewUtils.showTipsConfirm(initActivity,mptguide_content, new CWTipsDialog.TipsConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            if(jo.has("mptguide_url")){
                                String mptguide_url=jo.getString("mptguide_url");
                                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(mptguide_url));
                                initActivity.startActivity(intent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (jo.has("utype") && jo.has("uurl") && jo.has("uct")) {
                int utype = jo.getInt("utype");
                String uurl = jo.getString("uurl");
                String uct = jo.getString("uct");
                // Types 2 and 3 differ only in the boolean given to Update.startUpdate.
                if (utype == 2) {
                    Update.startUpdate(initActivity, false, uurl, uct, new UpdateView.UpdateViewCallback() {
                        @Override
                        public void onFinish() {
                            callInitFinish(initInfo);
                        }
                    });
                    return;
                }
                if (utype == 3) {
                    Update.startUpdate(initActivity, true, uurl, uct, new UpdateView.UpdateViewCallback() {
                        @Override
                        public void onFinish() {
                            callInitFinish(initInfo);
                        }
                    });
                    return;
                }
            }
            callInitFinish(initInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Bus.getDefault().post(EvInit.getFail(10004, "MInit parser data error."));
        }
    }

    private void requestInit() {
        InitParam param = new InitParam();
        x.http().post(param, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                dealReqSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dealReqFail(ex);
            }

            // A cancelled request neither retries nor posts a failure, so neither the callback nor
            // Bus hears from it.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static synchronized void setInitLock(boolean lock) {
        initLock = lock;
    }

    private boolean shouldShowSplash() {
        if (EnGMApplication.getPlatformConfig().getShowSplash().equals("1")) {
            return true;
        }
        return false;
    }

    public void dismissInitSplash() {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
        }
        mSplashDialog = null;
    }

    /**
     * The activity and callback are stored before the lock check, so a blocked call still replaces
     * those used by a flow that is already running.
     */
    public void doMInit(Activity activity, MInitCallback initCallback) {
        this.initActivity = activity;
        this.initCallback = initCallback;

        if (initLock) {
            return;
        }
        initLock = true;

        // isFirstInit is cleared even when the config hides the splash, so the splash can appear
        // only for the first unlocked call.
        if (isFirstInit) {
            dealSplashFlow();
        }
        isFirstInit = false;

        requestInit();
    }

    public interface MInitCallback {
        void onFinish(String initInfo);
    }
}
