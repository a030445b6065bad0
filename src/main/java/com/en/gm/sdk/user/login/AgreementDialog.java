/*
 * Shows a dialog that cannot be cancelled, holding a web view that loads one of two pages chosen
 * by type, and reports acceptance when its close view is tapped. onCreateView inflates the layout
 * and puts the SdkWebViewHolder into the content container. setUiBeforeShow then wires the click
 * listener and picks the URL. dismiss destroys the holder. The last two both depend on the views
 * and holder that onCreateView created.
 */
package com.en.gm.sdk.user.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.webview.SdkWebViewHolder;
import com.en.gm.x.utils.LogUtils;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.Utils;
import com.en.gm.x.utils.base.ResUtil;

public class AgreementDialog extends BaseDialog<AgreementDialog> implements View.OnClickListener {

    private RelativeLayout contentRl;
    private RelativeLayout closeRl;
    private SdkWebViewHolder sdkWebViewHolder;

    private AgreementCallback agreementCallback;
    /**
     * Type 1 selects the agreement page; any other value, including the default 0, selects the
     * password page built from EnGMData values.
     */
    private int type = 0;

    @Override
    public void dismiss() {
        super.dismiss();
        // The holder is destroyed after the dialog is dismissed, so onCreateView must have run
        // before dismiss is called.
        sdkWebViewHolder.destroy();
    }

    public AgreementDialog(Activity context, int type, AgreementCallback agreementCallback) {
        super(context, false);
        this.type = type;
        this.agreementCallback = agreementCallback;
    }

    @Override
    public void onClick(View v) {
        // The close view is the only view given this listener, and tapping it counts as
        // acceptance: onAccept runs before the dialog is dismissed.
        if (v.getId() == closeRl.getId()) {
            if (agreementCallback != null) {
                agreementCallback.onAccept();
            }
            dismiss();
        }

    }

    @Override
    public View onCreateView() {

        View agreementView = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_18"), mContext), null);

        contentRl = agreementView.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_97"), mContext));
        closeRl = agreementView.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_98"), mContext));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sdkWebViewHolder = new SdkWebViewHolder(mContext);
        contentRl.addView(sdkWebViewHolder.getHolderView(), layoutParams);

        return agreementView;
    }

    @Override
    public void setUiBeforeShow() {
        // Back presses and outside touches are disabled, so the close view is the only way this
        // dialog dismisses itself.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        closeRl.setOnClickListener(this);

        String loadUrl;

        if (type == 1) {
            // This is a substring check, so any language string containing "en" loads the remote
            // page; all others load the bundled asset.
            if (Utils.getSystemLanguage().contains("en")) {
                loadUrl = "https://agreement.example/ysxy.html";
            } else {
                loadUrl = "file:///android_asset/cn.html";
            }
        } else {
            String modifyPwdUrl = EnGMData.getModifyPwdUrl();
            LogUtils.d("modifyPwdUrl:" + modifyPwdUrl);
            // A null or empty configured URL falls back to the built-in base. Either way the same
            // query with gid, duid and language is appended with a leading '?', so the configured
            // URL must not already carry a query string.
            if (TextUtils.isEmpty(modifyPwdUrl)) {
                loadUrl = "https://api.example/user/modifypwd.html"
                        + "?pid=1&gid=" + EnGMData.getSdkGID() + "&duid="
                        + EnGMData.getDuid() + "&gys=2&language=" + Utils.getSystemLanguage();
            } else {
                loadUrl = modifyPwdUrl + "?pid=1&gid=" + EnGMData.getSdkGID() + "&duid=" + EnGMData.getDuid() + "&gys=2&language=" + Utils.getSystemLanguage();
            }

        }
        LogUtils.d("当前地址url:" + loadUrl);
        sdkWebViewHolder.loadUrl(loadUrl);
    }

    public interface AgreementCallback {
        void onAccept();

        void onRefuse();
    }

}
