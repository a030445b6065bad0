/*
 * Shows a payment choice dialog. The Google option hands payInfo back through the MPayFlow
 * callback, and the other option closes the dialog and opens PayWebActivity at webUrl. A checkbox
 * for the agreement is mirrored in isCheck. While it is unchecked, any option click shows the
 * agreement dialog instead. onCreateView inflates the layout and binds the views, then
 * setUiBeforeShow wires the listeners and shows the dialog. If showPayChoice is false,
 * setUiBeforeShow jumps straight to the web page.
 */
package com.en.gm.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.flow.MPayFlow;
import com.en.gm.sdk.user.User;
import com.en.gm.sdk.user.login.AgreementDialog;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

public class MPayGgDialog extends BaseDialog<MPayGgDialog> implements View.OnClickListener {

    private LinearLayout payLl_in;
    private LinearLayout googlepayLl;
    private LinearLayout mycardLl;
    private RelativeLayout closeRl;
    private AgreementDialog agreementDialog;
    private CheckBox agreeCheckPay;
    private TextView agreePayTv;
    /**
     * Mirrors the checkbox state and gates every option in onClick. It starts true to match
     * setChecked(true) in setUiBeforeShow.
     */
    private boolean isCheck = true;
    private EnGMPayBean payInfo;
    private Boolean showPayChoice;
    private String webUrl;


    private MPayFlow.MPayFlowCallback mPayFlowCallback;

    /**
     * Only this constructor stores the callback, payInfo, showPayChoice and webUrl. The other two
     * constructors leave them unset.
     */
    public MPayGgDialog(Context context, EnGMPayBean payInfo, User user, String webUrl, Boolean showPayChoice, MPayFlow.MPayFlowCallback mPayFlowCallback) {
        super(context);
        mContext = context;
        this.mPayFlowCallback = mPayFlowCallback;
        this.payInfo = payInfo;
        this.showPayChoice = showPayChoice;
        this.webUrl = webUrl;
    }


    public MPayGgDialog(Context context, boolean cancel, boolean isPortraitLand) {
        super(context, cancel, isPortraitLand);
    }

    public MPayGgDialog(Context context, boolean cancel) {
        super(context, cancel);
    }

    /**
     * Dismisses any earlier agreement dialog first, so only one is ever showing. mContext is cast
     * to Activity, so this dialog must be built with an Activity context.
     */
    private void showAgreementDialog(int type, AgreementDialog.AgreementCallback agreementCallback) {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        isCheck = true;
        agreementDialog = null;
        agreementDialog = new AgreementDialog((Activity) mContext, type, agreementCallback);
        agreementDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    @Override
    public View onCreateView() {
        // Layout and view IDs are resolved by name through ResUtil at runtime, not through R
        // constants.
        View view = View.inflate(mContext, ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_20"), mContext), null);
        payLl_in = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_104"), mContext));
        googlepayLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_105"), mContext));
        mycardLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_106"), mContext));
        closeRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_107"), mContext));
        agreeCheckPay = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_108"), mContext));
        agreePayTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_109"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Neither an outside touch nor the back key closes the dialog. It closes only through
        // onClick or the showPayChoice shortcut below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        googlepayLl.setOnClickListener(this);
        mycardLl.setOnClickListener(this);
        closeRl.setOnClickListener(this);
        agreeCheckPay.setChecked(true);
        agreePayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checking the box fires the change listener, which sets isCheck to true,
                // before agreement type 1 is shown with no callback.
                agreeCheckPay.setChecked(true);
                showAgreementDialog(1, null);

            }
        });
        agreeCheckPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;

            }
        });
        payLl_in.setVisibility(View.VISIBLE);
        showAtLocation(Gravity.CENTER, 0, 0);
        // When showPayChoice is false, the dialog is dismissed right after being shown and the web
        // payment page opens instead, skipping the choice.
        if (!showPayChoice) {
            dismiss();
            Intent intent = new Intent(mContext, PayWebActivity.class);
            intent.putExtra("webUrl", webUrl);
            mContext.startActivity(intent);
        }


    }


    @Override
    public void onClick(View v) {
        // With the box unchecked, no payment option runs; the agreement dialog is shown instead.
        if (!isCheck) {
            showAgreementDialog(1, null);
            return;
        }
        if (v.getId() == googlepayLl.getId()) {
            mPayFlowCallback.onFinish(payInfo);
            this.dismiss();
        } else if (v.getId() == mycardLl.getId()) {
            // The callback is dropped before the web page opens, so this dialog never reports to
            // the flow for this path. PayWebActivity's onDestroy posts the pay event instead.
            mPayFlowCallback = null;
            this.dismiss();
            Intent intent = new Intent(mContext, PayWebActivity.class);
            intent.putExtra("webUrl", webUrl);
            mContext.startActivity(intent);
        } else if (v.getId() == closeRl.getId()) {
            // Close only dismisses the dialog; the flow callback is not called.
            this.dismiss();
        }
    }
}
