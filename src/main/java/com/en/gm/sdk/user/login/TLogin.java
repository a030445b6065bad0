/*
 * Runs the SDK login and account-switch flows. login either shows NewLoginDialog or auto-logs in
 * from the last stored user, and the dialog calls back into the package-private do* methods.
 * Facebook and Google sign-ins return asynchronously as bus events. onFBEvent and onGoogleEvent
 * turn those events into server requests through loginReq. Every outcome ends in dealLoginSuccess
 * or dealLoginFail, which post EvLogin or EvSwitch depending on the static isSwitchAccount flag
 * and then reset it. login or switchAccount must set loginActivity before any dialog or
 * third-party sign-in is started.
 */
package com.en.gm.sdk.user.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.en.gm.EnGMQuantity;
import com.en.gm.event.Bus;
import com.en.gm.event.annotation.BusReceiver;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.LoginRegParam;
import com.en.gm.net.params.VisitorParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.TipsDialog;
import com.en.gm.sdk.dialog.VisitorLoginTipsDialog;
import com.en.gm.sdk.event.EvLogin;
import com.en.gm.sdk.event.EvSwitch;
import com.en.gm.sdk.submit.EnGMSubmit;
import com.en.gm.sdk.user.TAccount;
import com.en.gm.sdk.user.User;
import com.en.gm.sdk.user.UserUtils;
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

public class TLogin {


    private NewLoginDialog loginDialog;
    /**
     * Static, so it is shared by every TLogin instance. switchAccount sets it true; login and each
     * success or failure path set it false. It decides whether outcomes are posted as EvSwitch or
     * EvLogin.
     */
    static boolean isSwitchAccount = false;
    /**
     * Host activity for dialogs and third-party sign-in; set by login or switchAccount and cleared
     * by destroy.
     */
    private Activity loginActivity;
    private Context mContext;

    /**
     * 构造
     *
     * @param pContext
     */
    public TLogin(Context pContext) {
        mContext = pContext;
    }

    /**
     * 自动登录
     */
    private void autoLogin(String user) {
        User u = User.parseLocalUser(user);
        if (u != null) {
            // Bind type "1" re-runs Google sign-in and "2" re-runs Facebook sign-in instead of
            // using stored credentials. "3" returns without showing the dialog or posting any
            // event. "4" always sends a type-"4" request with the stored user.
            switch (u.getBindType()) {
                case "1":
                    doLoginGoogle();
                    return;
                case "2":
                    doLoginFacebook();
                    return;
                case "3":
                    return;
                case "4":
                    loginReq("4", null, u);
                    return;
                default:
                    break;
            }
            // Any other bind type logs in only if both name and password are stored; otherwise, as
            // with an unparseable stored user, the dialog is shown.
            if (!TextUtils.isEmpty(u.getUserName()) && !TextUtils.isEmpty(u.getUserPassword())) {
                loginReq("4", null, u);
            } else {
                showLoginDialog();
            }
        } else {
            showLoginDialog();
        }
    }

    /**
     * 处理登录失败
     *
     * @param code
     * @param msg
     */
    private void dealLoginFail(int code, String msg) {
        // The flag is read before it is reset, so a failure during an account switch is posted as
        // EvSwitch. Closing the dialog lets the caller start over.
        if (!isSwitchAccount) {
            Bus.getDefault().post(EvLogin.getFail(code, msg));
        } else {
            Bus.getDefault().post(EvSwitch.getFail(code, msg));
        }
        isSwitchAccount = false;
        dismissLoginDialog();
    }

    /**
     * 处理游客登录成功
     *
     * @param user
     */
    private void dealVisitorLoginSuccess(final User user) {
        // Builds a two-coloured message, a grey title followed by red content. Confirming it posts
        // the success event for whichever flow isSwitchAccount marks.
        String title = mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_23"), mContext));
        String content = mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_24"), mContext));

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString spTitle = new SpannableString(title);
        // Each span covers its whole string, from 0 to its length, before the two are appended, so
        // title and content keep their own colours in the combined text.
        spTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString spContent = new SpannableString(content);
        spContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FB4F4F")), 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        builder.append(spTitle).append(spContent);

        TipsDialog.showTips(loginActivity, builder, new TipsDialog.TipsCallback() {
            @Override
            public void toConfirm() {
                if (!isSwitchAccount) {
                    Bus.getDefault().post(EvLogin.getSucc(user.toOpenString()));
                } else {
                    Bus.getDefault().post(EvSwitch.getSucc(user.toOpenString()));
                }
            }

        });
    }

    /**
     * 关闭login dialog
     */
    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so showLoginDialog always
        // builds a fresh dialog.
        loginDialog = null;
    }

    /**
     * 开启游客模式
     */
    private void doVisitorFlow() {
        // With no stored visitor, or one missing a name or password, a new visitor is requested
        // from the server. With credentials but no bind pair, a plain type-"4" login is sent. With
        // both bindId and bindType present, they are sent as JSON; for example, bindId "abc" and
        // bindType "1" give {"bid":"abc","btype":"1"}.
        User u = User.parseLocalUser(User.getVisitor());
        if (u == null || TextUtils.isEmpty(u.getUserName()) || TextUtils.isEmpty(u.getUserPassword())) {
            visitorLoginReq();
        } else {
            if (TextUtils.isEmpty(u.getBindId()) || TextUtils.isEmpty(u.getBindType())) {
                loginReq("4", null, u);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bid", u.getBindId());
                    jsonObject.put("btype", u.getBindType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginReq("4", jsonObject.toString(), u);
            }
        }
    }

    /**
     * 登录请求
     *
     * @param loginType
     */
    private void loginReq(final String loginType, String loginData, User user) {
        LoginRegParam loginRegParam = null;
        // An empty loginData selects the two-argument constructor. The third-party flows pass a
        // JSON payload with a null user.
        if (TextUtils.isEmpty(loginData)) {
            loginRegParam = new LoginRegParam(loginType, user);
        } else {
            loginRegParam = new LoginRegParam(loginType, loginData, user);
        }
        x.http().post(loginRegParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                // The parsed server user, not the user that was passed in, is what gets stored.
                // For types "2" and "1" it is also saved as the Facebook or Google record before
                // the shared success path runs. A parse failure maps to code 10005.
                User serverUser = User.parseServerUser(result.data);
                if (serverUser != null) {
                    if (loginType.equals("2")) {
                        EnGMData.setFacebookUserRecord(serverUser.toUserString());
                    }
                    if (loginType.equals("1")) {
                        EnGMData.setGoogleUserRecord(serverUser.toUserString());
                    }

                    dealLoginSuccess(result.data, serverUser);
                } else {
                    dealLoginFail(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Server exceptions forward the server's message under 10001; every other error is
                // reported under 10002 with its toString text.
                if (ex instanceof XLSSServerException) {
                    dealLoginFail(10001, ((XLSSServerException) ex).getServerMsg());
                } else {
                    dealLoginFail(10002, ex.toString());
                }
            }

            // Cancellation and completion are ignored, so a cancelled request posts no event and
            // leaves the dialog as it was.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 进入游客登录流程
     */
    private void enterVisitorFlow() {
        doVisitorFlow();

    }

    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
        // Each call replaces any previous dialog. Passing this lets the dialog call back into
        // doLoginGoogle, doLoginFacebook and doLoginVisitor.
        loginDialog = new NewLoginDialog(loginActivity, this);
        loginDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * 显示游客登录Tips
     */
    private void showVisitorLoginTips(final String loginData, final User u) {
        // The shared success path runs only when the user confirms the tips showing the new name
        // and password; until then no login event is posted and the dialog stays open.
        VisitorLoginTipsDialog.showTips(loginActivity, u.getUserName(), u.getUserPassword(), new VisitorLoginTipsDialog.TipsCallback() {
            @Override
            public void toConfirm() {
                dealLoginSuccess(loginData, u);
            }

        });
    }

    /**
     * 游客登录请求
     */
    private void visitorLoginReq() {
        VisitorParam visitorParam = new VisitorParam();
        x.http().post(visitorParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse result) {
                User user = User.parseServerUser(result.data);
                if (user != null) {
                    // The visitor is stored before the tips are shown, so a later doVisitorFlow
                    // finds these credentials even if the tips are never confirmed.
                    User.storeVisitor(user.toVisitorString());
                    showVisitorLoginTips(result.data, user);
                } else {
                    dealLoginFail(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof XLSSServerException) {
                    dealLoginFail(10001, ((XLSSServerException) ex).getServerMsg());
                } else {
                    dealLoginFail(10002, ex.toString());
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

    /**
     * 处理登录成功
     *
     * @param loginData
     * @param u
     */
    public void dealLoginSuccess(String loginData, User u) {
        // The "xfc" float-window data is optional. Malformed loginData is only logged, and the
        // login still completes.
        try {
            JSONObject jsonObject = new JSONObject(loginData);
            if (jsonObject.has("xfc")) {
                EnGMData.setFloatWindowData(jsonObject.getString("xfc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Old user data is cleared before the new user is set, so the clearing cannot wipe the
        // user just stored.
        EnGMData.cleanUserData();
        EnGMData.setSdkUser(u);
        EnGMData.setLastLoginUser(u.toUserString());
        UserUtils.addUserRecord(u);
        dismissLoginDialog();
        // User type "0" is reported as a registration and "1" as a login; any other value reports
        // nothing.
        if ("0".equals(u.getUserType())) {
            EnGMSubmit.getInstance().doRdSubmit(EnGMQuantity.SUBMIT_TYPE_REG, "");
        } else if ("1".equals(u.getUserType())) {
            EnGMSubmit.getInstance().doRdSubmit(EnGMQuantity.SUBMIT_TYPE_LOGIN, "");
        }
        if (!isSwitchAccount) {
            Bus.getDefault().post(EvLogin.getSucc(u.toOpenString()));
        } else {
            Bus.getDefault().post(EvSwitch.getSucc(u.toOpenString()));
        }

        // Clearing the logout flag lets the next login call try auto-login again instead of
        // forcing the dialog.
        isSwitchAccount = false;
        EnGMData.setDoLogout(false);
    }

    /**
     * 管理回收
     */
    public void destroy() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
        // After this, login or switchAccount must be called again before any flow that needs the
        // activity.
        loginActivity = null;
    }

    /**
     * 处理Facebook登录
     */
    void doLoginFacebook() {
        FBHelper.getInstance().fbLogin(loginActivity);
    }

    /**
     * 处理Google登录
     */
    void doLoginGoogle() {
        GoogleHelper.getInstance().googleLogin(loginActivity);
    }

    /**
     * 处理游客登录
     */
    void doLoginVisitor() {
        enterVisitorFlow();
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        loginActivity = activity;
        isSwitchAccount = false;
        // After a logout, auto-login is skipped and the dialog is always shown.
        if (EnGMData.isDoLogout()) {
            showLoginDialog();
        } else {
            String lastUser = EnGMData.getLastLoginUser();
            if (!TextUtils.isEmpty(lastUser)) {
                autoLogin(lastUser);
            } else {
                showLoginDialog();
            }
        }
    }

    /**
     * FB登录事件
     *
     * @param event
     */
    @BusReceiver
    public void onFBEvent(FBEv event) {
       // Events that arrive while TAccount.isBindAction is set are ignored here, so they cause no
       // login request or failure event.
       if(TAccount.isBindAction){
            return;
        }
        switch (event.getActionType()) {
            // A cancel is reported under 10006 and an error under 10005.
            case FBEv.ACTION_CANCEL:
                dealLoginFail(10006, "facebook login fail, user cancel.");
                break;
            case FBEv.ACTION_ERROR:
                dealLoginFail(10005, "facebook login error, detail --> " + event.getMsg());
                break;
            case FBEv.ACTION_SIGNED_IN:

                // The Facebook profile fields and app id are packed as JSON and sent as a type-"2"
                // request with no local user. A packing error becomes a 10005 failure.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tokenString", event.getFbProfile().getAccessToken());

                    jsonObject.put("appid", FBHelper.getInstance().getFBAppId());
                    jsonObject.put("userID", event.getFbProfile().getUserId());
                    jsonObject.put("refreshDate", event.getFbProfile().getRefreshDate());
                    jsonObject.put("expirationDate", event.getFbProfile().getExpiresDate());
                    jsonObject.put("fbEmail",event.getFbProfile().getEmail());

                    loginReq("2", jsonObject.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealLoginFail(10005, "package facebook bind data error, exception --> " + e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Google登录事件
     *
     * @param event
     */
    @BusReceiver
    public void onGoogleEvent(GoogleEv event) {
        if(TAccount.isBindAction){
            return;
        }
        // There is no cancel case here, and any action other than error or signed-in is ignored.
        switch (event.getActionType()) {
            case GoogleEv.ACTION_ERROR:
                dealLoginFail(10005, "google login error, detail --> " + event.getMsg());
                break;
            case GoogleEv.ACTION_SIGNED_IN:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The Google profile fields are sent as a type-"1" request with no local user.
                    jsonObject.put("playerID", event.getGoogleProfile().getPlayerId());
                    jsonObject.put("displayName", event.getGoogleProfile().getDisplayName());
                    jsonObject.put("googleName", event.getGoogleProfile().getGoogleName());
                    jsonObject.put("googleEmail", event.getGoogleProfile().getEmail());

                    loginReq("1", jsonObject.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealLoginFail(10005, "package google bind data error, exception --> " + e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        loginActivity = activity;
        // Setting the flag makes every outcome post EvSwitch; switching always shows the dialog
        // and never auto-logs in.
        isSwitchAccount = true;
        showLoginDialog();
    }
}
