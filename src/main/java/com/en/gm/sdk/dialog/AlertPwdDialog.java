/*
 * Shows a password-change form, validates it locally and posts an AlertPwdParam through x.http().
 * showTips builds the dialog with an optional saved User and callback. onCreateView binds the
 * fields by resource key, and setUiBeforeShow prefills them from that user and wires the buttons.
 * On success, a saved user whose name matches the typed account gets the new password in its local
 * records, then the callback fires and the dialog closes. On error a toast is shown and the dialog
 * stays open for another try.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.en.gm.net.EnGMResponse;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.AlertPwdParam;
import com.en.gm.sdk.user.User;
import com.en.gm.sdk.user.UserUtils;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.common.Callback;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.ToastUtils;
import com.en.gm.x.utils.base.ResUtil;
import com.en.gm.x.x;

public class AlertPwdDialog extends BaseDialog<AlertPwdDialog> {


    private TipsCallback tipsCallback;

    private EditText accountEt;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private Button submitBtn;
    private RelativeLayout backRl;


    /**
     * May be null. When set, it prefills the form and is the only local record updated after a
     * successful change.
     */
    private User localUser;



    private AlertPwdDialog(Activity activity, User localUser, TipsCallback tipsCallback) {
        super(activity, false);
        this.tipsCallback = tipsCallback;
        this.localUser = localUser;

    }

    /**
     * Checks run in order: account, old password, new password, then old equal to new. The first
     * failure shows its toast and returns, so no request is sent. Inputs are trimmed, so "  "
     * counts as empty and " abc" equals "abc".
     */
    private void alertPwdSubmit() {
        final String account = accountEt.getText().toString().trim();
        final String oldPwd = oldPwdEt.getText().toString().trim();
        final String newPwd = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)){
            ToastUtils.showShortSafe(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_25"), mContext)));
            return;
        }
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShortSafe(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_26"), mContext)));
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShortSafe(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_27"), mContext)));
            return;
        }
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showShortSafe(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_28"), mContext)));
            return;
        }

        AlertPwdParam param = new AlertPwdParam(account, oldPwd, newPwd);

        x.http().post(param, new Callback.CommonCallback<EnGMResponse>() {

            @Override
            public void onSuccess(EnGMResponse result) {
                // Only a saved user whose name equals the trimmed typed account is updated.
                // Changing a different account leaves local records as they were.
                if (localUser != null &&  localUser.getUserName().equals(account)){
                    localUser.setUserPassword(newPwd);
                    UserUtils.updateUserRecordPwd(localUser);
                    // The password record and the stored visitor string are both rewritten, so
                    // either one read later holds the new password.
                    User.storeVisitor(localUser.toVisitorString());
                }
                ToastUtils.showShortSafe(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_29"), mContext)));
                AlertPwdDialog.this.dialogDismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Server failures show the server's own message, and any other exception shows its
                // toString text.
                if (ex instanceof XLSSServerException) {
                    ToastUtils.showShortSafe(((XLSSServerException) ex).getServerMsg());
                } else {
                    ToastUtils.showShortSafe(ex.toString());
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
     * Called only on success, so toConfirm runs for a completed change and not when the back area
     * closes the dialog.
     */
    private void dialogDismiss() {
        if (tipsCallback != null) {
            tipsCallback.toConfirm();
        }
        dismiss();
    }

    public static void showTips(Activity activity,User lastUser, TipsCallback tipsCallback) {

        new AlertPwdDialog(activity, lastUser,tipsCallback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_21"), mContext), null);
        accountEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_110"), mContext));
        oldPwdEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_111"), mContext));
        newPwdEt = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_112"), mContext));
        submitBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_113"), mContext));
        backRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_114"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The back key and outside taps are disabled, so the dialog closes only through the back
        // area or a successful submit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (localUser != null){
            accountEt.setText(localUser.getUserName());
            // Prefills the saved password so the user only has to type the new one.
            oldPwdEt.setText(localUser.getUserPassword());
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPwdSubmit();
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public interface TipsCallback {
        void toConfirm();
    }


}
