/*
 * Shows a modal dialog with a visitor account and password, and closes it once the user presses
 * save. showTips builds and shows the dialog, onCreateView inflates the layout and binds the
 * views, and setUiBeforeShow fills in the text and wires the save button. A click sends a tracking
 * event, then saveWithPermission decides whether a screenshot may be written. Every branch of that
 * decision ends in saveAndConfirm, which optionally saves a picture of the credentials panel,
 * notifies the callback and dismisses. setUiBeforeShow relies on the view fields that onCreateView
 * assigns.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.en.gm.EnGMMainSDK;
import com.en.gm.p.PermissionUtils;
import com.en.gm.sdk.user.ScreenShotUtils;
import com.en.gm.sdk.view.common.CWConfirmDialog;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.ToastUtils;
import com.en.gm.x.utils.Utils;
import com.en.gm.x.utils.base.ResUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLoginTipsDialog extends BaseDialog<VisitorLoginTipsDialog> {

    /**
     * Held alongside the inherited mContext because the permission rationale dialog, the
     * screenshot save and the event submission all take an Activity.
     */
    private Activity mActivity;
    private String account;
    private String pwd;
    private TipsCallback tipsCallback;
    private RelativeLayout visitorLoginRl;
    private TextView accountTv,pwdTv;
    private Button visitorLoginSaveBtn;

    /**
     * Private, so showTips is the only way to create the dialog. The account and password are
     * stored here and shown later in setUiBeforeShow.
     */
    private VisitorLoginTipsDialog(Activity activity, String account, String pwd, TipsCallback callback) {
        super(activity,false);
        this.mActivity=activity;
        this.tipsCallback = callback;
        this.account = account;
        this.pwd = pwd;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        // The layout and view ids are looked up by resource names resolved at runtime, so renaming
        // a resource means changing the string keys here.
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_8"), mContext), null);
        visitorLoginRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_57"),mContext));
        accountTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_58"),mContext));
        pwdTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_59"),mContext));
        visitorLoginSaveBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_61"),mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Neither an outside touch nor back closes the dialog, so the save button is the only
        // shown path to the callback and dismiss().
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        visitorLoginSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent before the permission flow starts, so it is reported even when
                // no screenshot is saved.
                submitRBI("\u6e38\u5ba2\u6ce8\u518c");
                saveWithPermission();
            }
        });
        // An empty or null value leaves the text view with whatever text the layout gives it.
        if (!TextUtils.isEmpty(account)){
            accountTv.setText(account);
        }
        if (!TextUtils.isEmpty(pwd)){
            pwdTv.setText(pwd);
        }
    }

    private void saveWithPermission(){
        // From API 33 on, saving the screenshot needs no storage permission
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            saveAndConfirm(true);
        }else {
            // The rationale step shows a confirm dialog. Confirm calls again(true) to continue the
            // request, and cancel calls again(false) to stop it.
            PermissionUtils.permission("android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            CWViewUtils.showConfirmDialog(mActivity,Utils.getContext().getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_12"
                            ), Utils.getContext())),false, new CWConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    shouldRequest.again(false);
                                }

                                @Override
                                public void onConfirm() {
                                    shouldRequest.again(true);
                                }
                            });
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            saveAndConfirm(true);
                        }
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // A denial with no permanent part asks again. A permanent denial goes
                            // on without the picture.
                            if (deniedForever.isEmpty()){
                               // Each retry runs the whole request again, so this loop goes on
                               // until the user grants the permission or denies it permanently.
                               saveWithPermission();
                            }else {
                               saveAndConfirm(false);
                            }
                        }

                    })
                    .request();
        }

    }

    /**
     * With isGranted false the screenshot is skipped, but the callback and dismiss still run. When
     * the save fails, the failure toast appears and the flow still confirms and closes.
     */
    private void saveAndConfirm(boolean isGranted){
        if (isGranted){
            boolean saved = ScreenShotUtils.saveScreenShotFromView(visitorLoginRl, mActivity);
            if (saved){
                ToastUtils.showShort(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_3"), mContext)));
            }else {
                ToastUtils.showShort(mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_4"), mContext)));
            }
        }
        // The callback is optional, and a null callback only skips notification.
        if (tipsCallback != null) {
            tipsCallback.toConfirm();
        }
        dismiss();
    }

    /**
     * Entry point: the dialog bounces in from the bottom, zooms out on exit and dims the
     * background.
     */
    public static void showTips(Activity activity, String account, String pwd, TipsCallback callback) {
        new VisitorLoginTipsDialog(activity, account, pwd, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    public interface TipsCallback {
        void toConfirm();
    }

    /**
     * Builds a one-field JSON object whose key is "loading5" and whose value is sign, and submits
     * it under the same event name. A JSONException is printed and ignored, so the click still
     * goes on to saving.
     */
    private void submitRBI(String sign) {
        try {
            JSONObject json = new JSONObject().put("loading5", sign);
            EnGMMainSDK.getInstance().gMSubmitRBIEn(mActivity,"loading5",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
