/*
 * Runs account binding: bindAccount either shows the picker dialog or starts a Facebook or Google
 * login directly, and the login result comes back later as a bus event in onFBEvent or
 * onGoogleEvent. Those handlers act only while TAccount.isBindAction is set; they package the
 * platform profile as JSON and send it with the current SDK user in a bind request. A successful
 * reply makes the returned user the SDK user and updates a matching stored visitor record. The
 * success and failure paths post an EvBind event and close the picker.
 */
package com.en.gm.sdk.user.bind;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.event.annotation.BusReceiver;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.VisitorBindParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.TipsDialog;
import com.en.gm.sdk.event.EvBind;
import com.en.gm.sdk.user.TAccount;
import com.en.gm.sdk.user.User;
import com.en.gm.sdk.user.helper.fb.FBEv;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.user.helper.google.GoogleEv;
import com.en.gm.sdk.user.helper.google.GoogleHelper;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;
import com.en.gm.x.x;

import org.json.JSONException;
import org.json.JSONObject;

public class TBind {
    private Context mContext;
    private BindDialog bindDialog;
    private Activity bindActivity;
    /**
     * Static, so the last chosen platform is shared by every instance and by BindDialog;
     * dealBindFail calls equals on it, so it must be set before any failure is reported.
     */
    static String currentType;

    public TBind(Context context) {
        mContext = context;
    }

    /**
     * The activity is stored first because both login helpers and every tip dialog use it.
     * BIND_ALL leaves currentType unchanged until a row is tapped in the picker, and BIND_TW or an
     * unknown type does nothing.
     */
    public void bindAccount(Activity activity, String type) {
        bindActivity = activity;
        if (type.equals(EnGMQuantity.BIND_ALL)) {
            showBindDialog(activity);
        } else if (type.equals(EnGMQuantity.BIND_FB)) {
            currentType = EnGMQuantity.BIND_FB;
            doBindFacebook();
        } else if (type.equals(EnGMQuantity.BIND_GP)) {
            currentType = EnGMQuantity.BIND_GP;
            doBindGoogle();
        } else if (type.equals(EnGMQuantity.BIND_TW)) {
            // Twitter绑定不做处理
        }
    }

    /**
     * Clears the field even when no picker is showing, so a later call starts from a fresh dialog.
     */
    public void destroy() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        bindDialog = null;
    }

    /**
     * 发起FB登录，结果在onFBEvent中处理
     */
    void doBindFacebook() {
        FBHelper.getInstance().fbLogin(bindActivity);
    }

    /**
     * 发起Google登录，结果在onGoogleEvent中处理
     */
    void doBindGoogle() {
        GoogleHelper.getInstance().googleLogin(bindActivity);
    }

    /**
     * 显示bindDialog
     */
    private void showBindDialog(Activity activity) {
        // Any picker already showing is closed first, so this instance holds at most one dialog.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        bindDialog = null;
        bindDialog = new BindDialog(activity, this);
        bindDialog
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    private void dismissBindDialog() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        bindDialog = null;
    }

    /**
     * 发起bind后台请求
     *
     * @param type  绑定类型
     * @param param 对应绑定平台的参数
     */
    private void doBindReq(String type, String param) {
        // Without a logged-in SDK user there is no account to bind to, so no request is sent and
        // code 10005 is reported instead.
        if (EnGMData.getSdkUser() == null) {
            dealBindFail(10005, "SDK not login.");
            return;
        }
        VisitorBindParam params = new VisitorBindParam(type, param, EnGMData.getSdkUser());
        // The callbacks run after the reply arrives; the success and error branches both end by
        // closing the picker.
        x.http().post(params, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                // A reply whose data does not parse into a User counts as a failure with code
                // 10005, even though the request itself succeeded.
                User user = User.parseServerUser(result.data);
                if (user != null) {
                    dealBindSuccess(user);
                } else {
                    dealBindFail(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A server-reported error posts code 10001 and shows the server's own message,
                // skipping dealBindFail and its platform-based tip; any other throwable goes to
                // dealBindFail as code 10002.
                if (ex instanceof XLSSServerException) {
                    Bus.getDefault().post(EvBind.getFail(10001, ((XLSSServerException) ex).getServerMsg()));
                    TipsDialog.showTips(bindActivity, ((XLSSServerException) ex).getServerMsg());
                    dismissBindDialog();
                } else {
                    dealBindFail(10002, ex.toString());
                }
            }

            // Cancellation and completion post no bind event and leave the picker as it is.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void dealBindSuccess(User user) {
        // 没有问题则更新本地记录中的数据
        User visitor = User.parseLocalUser(User.getVisitor());
        if (visitor != null && !TextUtils.isEmpty(visitor.getUserId()) && visitor.getUserId().equals(user.getUserId())) {
            visitor.setBindId(user.getBindId());
            visitor.setBindType(user.getBindType());
            User.storeVisitor(visitor.toVisitorString());
        }
        // Old session data is cleared before the bound user is installed, so the success event
        // carries the new user's open form.
        EnGMData.cleanUserData();
        // 发送通知给用户
        EnGMData.setSdkUser(user);
        Bus.getDefault().post(EvBind.getSucc(user.toOpenString()));
        dismissBindDialog();
    }

    private void dealBindFail(int code, String failMsg) {
        Bus.getDefault().post(EvBind.getFail(code, failMsg));
        // The tip shown depends only on currentType; the code and message reach listeners through
        // the event, not the tip.
        if (currentType.equals(EnGMQuantity.BIND_FB)) {
            TipsDialog.showTips(bindActivity, bindActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_19"), bindActivity)));
        } else if (currentType.equals(EnGMQuantity.BIND_GP)) {
            TipsDialog.showTips(bindActivity, bindActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_20"), bindActivity)));
        } else if (currentType.equals(EnGMQuantity.BIND_TW)) {
            TipsDialog.showTips(bindActivity, bindActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_21"), bindActivity)));
        } else {
            TipsDialog.showTips(bindActivity, bindActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_22"), bindActivity)));
        }
        dismissBindDialog();
    }

    @BusReceiver
    public void onFBEvent(FBEv ev) {
        // 只处理绑定流程中的登录事件
        if (!TAccount.isBindAction) return;
        // 按登录结果处理
        switch (ev.getActionType()) {
            // A user cancel is reported as 10006, apart from the 10005 used for login errors and
            // packaging errors.
            case FBEv.ACTION_CANCEL:
                // 用户取消登录
                dealBindFail(10006, "facebook login fail, user cancel.");
                break;
            case FBEv.ACTION_ERROR:
                // 收到FB登录错误回调事件
                dealBindFail(10005, "facebook login error, detail --> " + ev.getMsg());
                break;
            case FBEv.ACTION_SIGNED_IN:
                // 收到登录成功回调事件，发起绑定请求
                try {
                    JSONObject object = new JSONObject();
                    // The access token, app id, user id, refresh date and email go into one JSON
                    // string sent as bind type "2".
                    object.put("tokenString", ev.getFbProfile().getAccessToken());
                    object.put("appid", FBHelper.getInstance().getFBAppId());
                    object.put("userID", ev.getFbProfile().getUserId());
                    object.put("refreshDate", ev.getFbProfile().getRefreshDate());
                    object.put("fbEmail", ev.getFbProfile().getEmail());
                    doBindReq("2", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealBindFail(10005, "package facebook bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

    @BusReceiver
    public void onGoogleEvent(GoogleEv ev) {
        // 只处理绑定流程中的登录事件
        if (!TAccount.isBindAction) return;
        // 按登录结果处理
        switch (ev.getActionType()) {
            // Only the error and signed-in actions are handled here; any other action posts no bind result.
            case GoogleEv.ACTION_ERROR:
                // 收到登录错误回调事件
                dealBindFail(10005, "google login error, detail --> " + ev.getMsg());
                break;
            case GoogleEv.ACTION_SIGNED_IN:
                // google登录成功，发起绑定请求
                try {
                    JSONObject object = new JSONObject();
                    // Player id, both names and email are packaged the same way but sent as bind
                    // type "1".
                    object.put("playerID", ev.getGoogleProfile().getPlayerId());
                    object.put("displayName", ev.getGoogleProfile().getDisplayName());
                    object.put("googleName", ev.getGoogleProfile().getGoogleName());
                    object.put("googleEmail", ev.getGoogleProfile().getEmail());
                    doBindReq("1", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealBindFail(10005, "package google bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

}
