package com.en.gm.sdk.user.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.en.gm.EnGMMainSDK;
import com.en.gm.event.Bus;
import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.AccountLoginParam;
import com.en.gm.net.params.AccountRegParam;
import com.en.gm.net.params.LoginInitParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.AlertPwdDialog;
import com.en.gm.sdk.event.EvLogin;
import com.en.gm.sdk.event.EvSwitch;
import com.en.gm.sdk.user.AccountPopView;
import com.en.gm.sdk.user.User;
import com.en.gm.sdk.user.UserUtils;
import com.en.gm.sdk.view.EditText.ClearEditText;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;
import com.en.gm.x.x;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so onClick tells the buttons apart by comparing view
 * ids. Other buttons get their own anonymous listeners in setUiBeforeShow. The fields below hold
 * no value until onCreateView runs.
 */
public class NewLoginDialog extends BaseDialog<NewLoginDialog> implements View.OnClickListener{
    /**
     * mainLoginLl, accountRegLl and accountDeleteLl are the three panels; onMainLogin,
     * onAccountReg and onAccountDelete each show one of them and hide the other two.
     */
    private LinearLayout mainLoginLl;
    private LinearLayout accountRegLl;
    private LinearLayout accountDeleteLl;
    private RelativeLayout backRl;
    private RelativeLayout closeRl;
    private ClearEditText nameEt;   //账号登录界面账号编辑框
    private ClearEditText pwdEt;    //账号登录界面密码编辑框
    private ImageView loginEyeIv;    //账号登录界面预览密码图片
    private ImageView loginAccountDown;    //账号登录界面管理账号图片
    private CheckBox agreeCheckLogin;   //账号登录界面协议选择框界面
    private TextView agreeLoginTv;  //账号登录界面账号登录协议按钮
    private Button loginBtn;    //账号登录界面账号登录点击按钮
    private Button toRegisterBtn;    //跳转到账号注册界面点击按钮
    private AccountPopView accountPopView;
    /**
     * Set by updateUI to the first saved record, or by a pick in the account dropdown; it is what
     * the change-password dialog receives.
     */
    private User curUser;
    /**
     * Starts true and mirrors agreeCheckReg in both directions: the checkbox listener writes it,
     * and the agreement dialog's callbacks set both.
     */
    private boolean isRegAcceptAgreement = true;

    private FrameLayout quickGameFl;  //一键试玩布局
    private Button quickGameBtn;
    private FrameLayout googleFl;    //Google三方登录布局
    private ImageView googleIv;
    private FrameLayout fbFl;    //Facebook三方登录布局
    private ImageView fbIv;

    private ClearEditText regNameEt;    //账号注册界面账号编辑框
    private ClearEditText regPwdEt;    //账号注册界面密码编辑框
    private ImageView regEyeIv;    //账号注册界面预览密码图片
    private CheckBox agreeCheckReg;   //账号注册界面协议选择框
    private TextView agreeRegTv;    //账号注册界面账号注册协议按钮
    private Button regSaveBtn;   //账号注册界面保存账号点击按钮

    private Button deleteAccountBtn;   //删除账号按钮
    private Button regBtn;  //点击注册按钮
    private Button alertAccountBtn;  //修改密码按钮

    private AgreementDialog agreementDialog;
    private boolean isPwdShow = false; //是否显示密码
    private boolean isRegPwdShow = false; //是否显示密码
    /**
     * Starts true. The checkbox listener keeps it equal to agreeCheckLogin, and the agreement
     * dialog's accept and refuse callbacks set both.
     */
    private boolean isLoginAcceptAgreement = true; //是否同意协议

    private static final int TYPE_FB = 1;
    private static final int TYPE_GOOGLE = 2;
    private static final int TYPE_VISITOR = 3;
    private static final int TYPE_ACCOUNT = 4;

    /**
     * Cleared by dismiss; the onClick branches and the success callbacks treat null as "dialog
     * closed" and do nothing.
     */
    private TLogin tLogin;
    /**
     * Time of the last login tap that got past the debounce; the starting value of 0 lets the
     * first tap through.
     */
    private long currentLoginTime = 0;
    /**
     * Used as the Activity for RBI events, the change-password dialog and permission requests.
     */
    Activity mActivity;

    public NewLoginDialog(Activity context, TLogin tLogin) {
        super(context, false);
        this.mActivity = context;
        this.tLogin = tLogin;
    }

    /**
     * Drops any tap that comes less than 1000 ms after the last accepted one, e.g. accepted at
     * 5000, a tap at 5600 is ignored (600 < 1000) and one at 6200 runs (1200). The stamp is
     * updated before the agreement check, so a tap that only opens the agreement dialog also
     * starts a new window.
     */
    private void checkAgreementStatus(int type) {
        if (System.currentTimeMillis() - currentLoginTime < 1000){
            return;
        }
        currentLoginTime = System.currentTimeMillis();
        //未勾选协议框
        if (!isLoginAcceptAgreement){
            // The login type is handed on, so accepting in the dialog continues straight into the
            // same login.
            showPrivateDialog(type);
        }else {
            //以下执行登录
            todoLogin(type);
        }
    }

    /**
     * Wraps the value in a one-key JSON object under the event id, e.g. ("loading4", "x") gives
     * {"loading4":"x"}, and sends it with the same id. A JSONException is printed and the event is
     * skipped.
     */
    private void submitRBI(String eventId,String params) {
        try {
            EnGMMainSDK.getInstance().gMSubmitRBIEn(mActivity,eventId,new JSONObject().put(eventId,params).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行登录
     * @param type 登录类型
     */
    private void todoLogin(int type) {
        // Third-party types first go through initLogin with a string code ("1" for TYPE_GOOGLE,
        // "2" for TYPE_FB); any other type, including -1, does nothing.
        switch (type) {
            case TYPE_FB: //点击了FB登录
                initLogin("2");
                break;
            case TYPE_GOOGLE: //执行Google登录
                initLogin("1");
                break;
            case TYPE_VISITOR: //一键试玩登录
                tLogin.doLoginVisitor();
                break;
            case TYPE_ACCOUNT: //账号登录
                onMainLogin();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs the base dismiss first, then clears tLogin so that callbacks of requests still in
        // flight return without acting.
        super.dismiss();
        tLogin = null;
    }

    /**
     * 显示用户隐私协议弹窗
     * @param type 同意后执行的登录类型，-1 表示不执行登录
     */
    private void showPrivateDialog(int type) {
        // Same callbacks as the agreement-link tap in onClick, plus the deferred login. A refusal
        // only unchecks the box and leaves the login undone.
        showAgreementDialog(1, new AgreementDialog.AgreementCallback() {
            @Override
            public void onAccept() {
                isLoginAcceptAgreement = true;
                agreeCheckLogin.setChecked(true);
                if (type != -1){
                    todoLogin(type);
                }
            }

            @Override
            public void onRefuse() {
                isLoginAcceptAgreement = false;
                agreeCheckLogin.setChecked(false);
            }
        });
    }

    /**
     * 初始化得到三方过来的登录信息
     * @param loginType 1-Google,2-Facebook
     */
    private void initLogin(final String loginType) {
        //初始化数据
        LoginInitParam loginInitParam = new LoginInitParam(loginType);
        // The success body is not read; success only means TLogin may start that provider's own
        // flow, chosen by the loginType string.
        x.http().post(loginInitParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse enGMResponse) {
                if (tLogin == null) { // the screen was closed while the request was out
                    return;
                }
                switch (loginType) {
                    case "1": //Google三方登录
                        tLogin.doLoginGoogle();
                        break;
                    case "2": //Facebook三方登录
                        tLogin.doLoginFacebook();
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On a server-side error it falls back to the credentials saved locally for that
                // provider and replays them through doAccountLogin(String, String). Any other
                // failure only shows a tip.
                if (throwable instanceof XLSSServerException) {
                    User user = null;
                    if (loginType.equals("2")){ //Facebook
                        user = User.parseLocalUser(EnGMData.getFacebookUserRecord());
                    }
                    if (loginType.equals("1")){ //Google
                        user = User.parseLocalUser(EnGMData.getGoogleUserRecord());
                    }
                    // No stored record for this provider: return to the account-login panel and
                    // show the tip for that provider, one string for "1" and another for "2".
                    if (user == null){
                        //显示主登录界面
                        onMainLogin();
                        if (loginType.equals("1")) {
                            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_17"), mContext)));
                        } else {
                            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_18"), mContext)));
                        }
                        return;
                    }
                    //用旧账号密码登录
                    doAccountLogin(user.getUserName(), user.getUserPassword());
                } else {
                    // Errors that are not server exceptions, such as network failures, end here
                    // without trying the stored record.
                    CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_16"), mContext)));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 账号密码登录
     * @param userName 账号
     * @param password 密码
     */
    private void doAccountLogin(String userName, String password) {
        // Used only for the third-party fallback, so failures stay quiet. A server error, or a
        // response that does not parse into a User, just returns to the account-login panel
        // without a tip; only other errors show one.
        AccountLoginParam loginParam = new AccountLoginParam(userName, password);
        x.http().post(loginParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse enGMResponse) {
                if (tLogin == null) { // the screen was closed while the request was out
                    return;
                }
                User user = User.parseServerUser(enGMResponse.data);
                if (user != null){
                    tLogin.dealLoginSuccess(enGMResponse.data, user);
                }else {
                    onMainLogin();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof XLSSServerException){
                    onMainLogin();
                }else {
                    CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_16"), mContext)));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 账号密码登录
     */
    private void doAccountLogin() {
        // Login from the typed fields. Both values are trimmed, so "  bob " is sent as "bob" and a
        // password of only spaces counts as empty and is rejected before any request.
        final String userName = nameEt.getText().toString().trim();
        final String password = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)){
            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_14"), mContext)));
            return;
        }
        if (TextUtils.isEmpty(password)){
            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_15"), mContext)));
            return;
        }
        AccountLoginParam loginParam = new AccountLoginParam(userName, password);
        // Unlike the overload above, failures are reported: a server error shows the server's own
        // message and a parse failure shows a fixed English tip, while the panel stays as it is.
        x.http().post(loginParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse enGMResponse) {
                if (tLogin == null) { // the screen was closed while the request was out
                    return;
                }
                User user = User.parseServerUser(enGMResponse.data);
                if (user != null){
                    tLogin.dealLoginSuccess(enGMResponse.data, user);
                }else {
                    //解析user失败
                    CWViewUtils.sdkShowTips(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof XLSSServerException){
                    CWViewUtils.sdkShowTips(mContext, ((XLSSServerException) throwable).getServerMsg());
                }else {
                    CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_16"), mContext)));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Below API 23 (M) permissions are granted at install time, so the listener runs at once.
     * Otherwise it collects the storage permissions not yet granted. If any are missing it only
     * requests them with request code 2 and does not run the listener, so the action waits for a
     * later tap. If all are granted the listener runs with a null view.
     */
    public void initPermission(Activity context, View.OnClickListener listener) {
        List<String> ungrantedPermissions = new ArrayList<>();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onClick(null);
            return;
        }
        ungrantedPermissions.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);//添加还未授予的权限
            }
        }
        //申请权限
        boolean hasUngranted = ungrantedPermissions.size() != 0;//true-有没授权的权限
        if (hasUngranted) {//有未授权，则申请授权
            ActivityCompat.requestPermissions(context, ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 2);
        } else {//说明全部授权了，执行给定的事件
            listener.onClick(null);
        }
    }

    /**
     * The third-party and visitor branches, like close, act only while tLogin is set.
     * toRegisterBtn is first registered here, but setUiBeforeShow later gives it its own listener,
     * so it has no branch.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==fbIv.getId()){
            if (tLogin != null){
                checkAgreementStatus(TYPE_FB);
            }
        }else if (view.getId()== googleIv.getId()){
            if (tLogin != null){
                checkAgreementStatus(TYPE_GOOGLE);
            }
        }else if (view.getId() == quickGameBtn.getId()){
            if (tLogin != null){
                checkAgreementStatus(TYPE_VISITOR);
            }
        }else if (view.getId() == closeRl.getId()){
            submitRBI("loading4","close 关闭按钮");
            if (tLogin != null) {
                // Both events carry the same code and message; TLogin.isSwitchAccount chooses
                // which one is posted. The event is posted before dismiss clears tLogin.
                if (!TLogin.isSwitchAccount){
                    Bus.getDefault().post(EvLogin.getFail(10006, "user cancel."));
                }else {
                    Bus.getDefault().post(EvSwitch.getFail(10006, "user cancel."));
                }
                dismiss();
            }
        }else if (view.getId() == agreeLoginTv.getId()){
            submitRBI("loading4","登录界面协议地址按钮");
            // Shows the agreement without a pending login; its result only updates the login flag
            // and checkbox.
            showAgreementDialog(1, new AgreementDialog.AgreementCallback() {
                @Override
                public void onAccept() {
                    isLoginAcceptAgreement = true;
                    agreeCheckLogin.setChecked(true);
                }

                @Override
                public void onRefuse() {
                    isLoginAcceptAgreement = false;
                    agreeCheckLogin.setChecked(false);
                }
            });
        }else if (view.getId() == agreeRegTv.getId()){
            submitRBI("loading4","账号注册界面协议地址按钮");
            showAgreementDialog(1, new AgreementDialog.AgreementCallback() {
                @Override
                public void onAccept() {
                    isRegAcceptAgreement = true;
                    agreeCheckReg.setChecked(true);
                }

                @Override
                public void onRefuse() {
                    isRegAcceptAgreement = false;
                    agreeCheckReg.setChecked(false);
                }
            });
        }else if (view.getId() == deleteAccountBtn.getId()){
            submitRBI("loading4","删除账号按钮");
            onAccountDelete();
        }else if (view.getId() == alertAccountBtn.getId()){
            submitRBI("loading4","修改密码按钮");
            // After the password change is confirmed, updateUI reloads the fields from the first
            // saved record.
            AlertPwdDialog.showTips(mActivity, curUser, new AlertPwdDialog.TipsCallback() {
                @Override
                public void toConfirm() {
                    updateUI();
                }
            });
        }else if (view.getId() == regSaveBtn.getId()){
            submitRBI("loading5","账号注册");
            // Registration from this button waits for the storage permissions; regBtn calls
            // doAccountReg directly without that check.
            initPermission(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doAccountReg();
                }
            });
        }
    }

    /**
     * 切换账号删除账号Ui界面
     */
    private void onAccountDelete() {
        // Unlike registration, the deletion panel also hides the close button, so back (which runs
        // onMainLogin) is the only way out and it restores close.
        mainLoginLl.setVisibility(View.GONE);
        accountRegLl.setVisibility(View.GONE);
        accountDeleteLl.setVisibility(View.VISIBLE);
        backRl.setVisibility(View.VISIBLE);
        closeRl.setVisibility(View.GONE);
    }

    /**
     * 切换账号注册Ui界面
     */
    private void onAccountReg() {
        // Leaves closeRl as it was; coming from the main panel it stays visible.
        mainLoginLl.setVisibility(View.GONE);
        accountRegLl.setVisibility(View.VISIBLE);
        accountDeleteLl.setVisibility(View.GONE);
        backRl.setVisibility(View.VISIBLE);
    }

    /**
     * 切换到账号登录Ui界面
     */
    private void onMainLogin() {
        // Also the fallback target of the network callbacks, and it restores both the back and
        // close buttons.
        mainLoginLl.setVisibility(View.VISIBLE);
        accountRegLl.setVisibility(View.GONE);
        accountDeleteLl.setVisibility(View.GONE);
        backRl.setVisibility(View.GONE);
        closeRl.setVisibility(View.VISIBLE);
    }

    /**
     * 处理账号注册
     */
    private void doAccountReg() {
        if (!isRegAcceptAgreement) { // not agreed yet: the agreement shows instead
            // performClick goes through onClick's agreeRegTv branch. Accepting there only ticks
            // the box, and the user must tap the register button again to submit.
            agreeRegTv.performClick();
            return;
        }
        // Same trimming and empty checks, with the same tips, as the typed account login.
        final String userName = regNameEt.getText().toString().trim();
        final String password = regPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)){
            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_14"), mContext)));
            return;
        }
        if (TextUtils.isEmpty(password)){
            CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_15"), mContext)));
            return;
        }
        AccountRegParam regParam = new AccountRegParam(userName, password);
        // A successful registration is handled like a login: the parsed User goes to
        // dealLoginSuccess.
        x.http().post(regParam, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse enGMResponse) {
                if (tLogin == null) { // the screen was closed while the request was out
                    return;
                }
                User user = User.parseServerUser(enGMResponse.data);
                if (user != null){
                    tLogin.dealLoginSuccess(enGMResponse.data, user);
                }else {
                    CWViewUtils.sdkShowTips(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof XLSSServerException){
                    CWViewUtils.sdkShowTips(mContext, ((XLSSServerException) throwable).getServerMsg());
                }else {
                    CWViewUtils.sdkShowTips(mContext, mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_16"), mContext)));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Resource ids are looked up by name at runtime via ResUtil, so a name missing from the layout
     * leaves the field null and the later listener setup fails on it.
     */
    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_1"), mContext), null);
        mainLoginLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_4"), mContext)); //主登录界面
        accountRegLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_5"), mContext)); //账号注册界面
        accountDeleteLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_6"), mContext)); //删除账号界面
        backRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_7"), mContext)); //返回返回按钮
        closeRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_8"), mContext)); //关闭按钮

        //主登录界面
        nameEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_9"), mContext)); //账号登录界面账号编辑框
        pwdEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_10"),mContext)); //账号登录界面密码编辑框
        loginEyeIv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_11"), mContext)); //账号登录界面预览密码图片
        loginAccountDown = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_11_1"), mContext));    //账号登录界面管理账号图片
        agreeCheckLogin = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_12"), mContext)); //账号登录界面协议选择框界面
        agreeLoginTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_13"), mContext)); //账号登录界面账号登录协议按钮
        loginBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_14"), mContext)); //账号登录界面账号登录点击按钮
        toRegisterBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_15"), mContext)); //跳转到账号注册界面点击按钮
        deleteAccountBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_16"), mContext)); //删除账号按钮
        alertAccountBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_17"), mContext)); //修改密码按钮
        //其他登录方式
        quickGameFl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_18"), mContext)); //一键试玩布局
        googleFl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_19"), mContext)); //Google三方登录布局
        fbFl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_20"), mContext)); //Facebook三方登录布局
        quickGameBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_21"), mContext));
        googleIv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_22"), mContext));
        fbIv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_23"), mContext));

        // Only the four text fields get the focus-based hint handling.
        setHintView(nameEt);
        setHintView(pwdEt);

        //注册界面
        regNameEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_24"), mContext)); //账号注册界面账号编辑框
        regPwdEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_25"), mContext));    //账号注册界面密码编辑框
        regEyeIv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_26"), mContext));    //账号注册界面预览密码图片
        agreeCheckReg = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_27"), mContext));   //账号注册界面协议选择框
        agreeRegTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_28"), mContext));    //账号注册界面账号注册协议按钮
        regBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_29"), mContext)); //点击注册按钮
        regSaveBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_30"), mContext));   //账号注册界面保存账号点击按钮

        setHintView(regNameEt);
        setHintView(regPwdEt);
        return view;
    }

    /**
     * When the field gains focus, the current hint is saved in the view's tag and then cleared;
     * when it loses focus, the hint is restored from that tag. The loss branch relies on a gain
     * having set the tag first, and the view's tag is used only for this.
     */
    private void setHintView(final EditText ev){
        ev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText e = (EditText) v;
                if (!hasFocus) {
                    e.setHint(e.getTag().toString());
                } else {
                    e.setTag(e.getHint().toString());
                    e.setHint("");
                }
            }
        });
    }

    /**
     * Called after onCreateView. The dialog cannot be cancelled by a tap outside or the back key,
     * so close and the login outcomes are the only exits. Alternate login rows show only when
     * EnGMData reports that provider as set up.
     */
    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mainLoginLl.setVisibility(View.VISIBLE);
        accountRegLl.setVisibility(View.GONE);
        backRl.setVisibility(View.GONE);
        closeRl.setOnClickListener(this);
        agreeLoginTv.setOnClickListener(this);
        agreeRegTv.setOnClickListener(this);
        quickGameBtn.setOnClickListener(this);
        googleIv.setOnClickListener(this);
        fbIv.setOnClickListener(this);
        toRegisterBtn.setOnClickListener(this);
        deleteAccountBtn.setOnClickListener(this);
        alertAccountBtn.setOnClickListener(this);
        regSaveBtn.setOnClickListener(this);
        quickGameFl.setVisibility(EnGMData.isInitYk() ? View.VISIBLE : View.GONE);
        fbFl.setVisibility(EnGMData.isInitFB() ? View.VISIBLE : View.GONE);
        googleFl.setVisibility(EnGMData.isInitGG() ? View.VISIBLE : View.GONE);
        // Prefills from the saved record before the dropdown and checkbox listeners are attached.
        updateUI();
        loginAccountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dropdown opens only when at least one user record is saved, with the same
                // width as nameEt.
                if (UserUtils.getUserRecord() != null && !UserUtils.getUserRecord().isEmpty()){
                    //显示下拉popwindow
                    accountPopView = new AccountPopView(mContext, nameEt.getWidth(), UserUtils.getUserRecord(), new AccountPopView.PopListener() {
                        @Override
                        public void onItemClick(User user) {
                            curUser = user;
                            //点击item赋值
                            nameEt.setText(user.getUserName());
                            pwdEt.setText(user.getUserPassword());
                            //设置光标的位置
                            nameEt.setSelection(nameEt.getText().length());
                            pwdEt.setSelection(pwdEt.getText().length());
                        }

                        @Override
                        public void onDismiss() {
                            // If the record list is empty by the time the popup closes, the
                            // prefilled fields are cleared so no removed credentials remain.
                            if (UserUtils.getUserRecord() != null && UserUtils.getUserRecord().isEmpty()){
                                nameEt.getText().clear();
                                pwdEt.getText().clear();
                            }
                        }
                    });
                    accountPopView.showAccountView(nameEt);
                }
            }
        });
        // The box is set before the listener is attached, so this initial setChecked does not
        // trigger onCheckedChanged.
        agreeCheckLogin.setChecked(isLoginAcceptAgreement);
        //协议是否勾选
        agreeCheckLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isLoginAcceptAgreement = isChecked;
            }
        });
        agreeCheckReg.setChecked(isRegAcceptAgreement);
        agreeCheckReg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isRegAcceptAgreement = isChecked;
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainLogin();
            }
        });
        // Replaces the `this` listener set earlier on the same button.
        toRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRBI("loading4","跳转注册界面按钮");
                onAccountReg();
            }
        });
        // The flag starts true and flips on every tap. With the flag false the field uses password
        // input and the open icon; with it true it uses visible-password input and the close icon.
        // So tap 1 gives visible plus close, and tap 2 gives password plus open.
        isPwdShow = true;
        loginEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_open"), mContext));
        loginEyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPwdShow) {
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    loginEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_open"),mContext));
                }else {
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    loginEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_close"),mContext));
                }
                // Changing the input type moves the cursor, so it is put back at the end of any
                // existing text.
                if (!TextUtils.isEmpty(pwdEt.getText()))
                    //切换后将EditText光标置于末尾
                    pwdEt.setSelection(pwdEt.getText().length());
                if(isPwdShow){
                    isPwdShow = false;
                }else{
                    isPwdShow = true;
                }
            }
        });
        // Same toggle as the login eye, driven by its own flag for the registration password.
        isRegPwdShow = true;
        //注册界面预览密码
        regEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_open"), mContext));
        regEyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRegPwdShow) {
                    regPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_open"),mContext));
                }else {
                    regPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regEyeIv.setImageResource(ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("icon_e_close"),mContext));
                }
                if (!TextUtils.isEmpty(regPwdEt.getText()))
                    //切换后将EditText光标置于末尾
                    regPwdEt.setSelection(regPwdEt.getText().length());
                if(isRegPwdShow){
                    isRegPwdShow = false;
                }else{
                    isRegPwdShow = true;
                }
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without agreement, the dialog opens with -1, so accepting only ticks the box and
                // the user must tap login again.
                if (isLoginAcceptAgreement){
                    submitRBI("loading4","开始游戏");
                    doAccountLogin();
                }else {
                    showPrivateDialog(-1);
                }
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRBI("loading5","账号注册");
                doAccountReg();
            }
        });
    }

    /**
     * Fills the login fields and curUser from the first entry of the saved record, with the cursor
     * placed at the end of each field. With no records, the fields and curUser keep their values.
     */
    private void updateUI() {
        LinkedList<User> userRecord = UserUtils.getUserRecord();
        if (userRecord != null && !userRecord.isEmpty()){
            curUser = userRecord.getFirst();
            nameEt.setText(userRecord.getFirst().getUserName());
            pwdEt.setText(userRecord.getFirst().getUserPassword());
            //设置光标的位置
            nameEt.setSelection(nameEt.getText().length());
            pwdEt.setSelection(pwdEt.getText().length());
        }
    }

    private void showAgreementDialog(int agreementType) {
        showAgreementDialog(agreementType, null);
    }

    /**
     * At most one agreement dialog exists: one that is still showing is dismissed before a new one
     * is built with this type and callback. The cast requires mContext to be an Activity.
     */
    private void showAgreementDialog(int agreementType, AgreementDialog.AgreementCallback callback) {
        //如果已经显示则先关闭
        if (agreementDialog != null && agreementDialog.isShowing()){
            agreementDialog.dismiss();
        }
        agreementDialog = null;
        agreementDialog = new AgreementDialog((Activity) mContext, agreementType, callback);
        agreementDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }
}
