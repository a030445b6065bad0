/*
 * Shows a web notice in a dialog that only its close button, or a dismiss() from code, can close.
 * onCreateView inflates the layout, creates the web view holder and places it in the content area.
 * setUiBeforeShow wires the close button and loads the URL. The dismiss listener destroys the web
 * view and then calls NoticeCallback.onFinish.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.webview.SdkWebViewHolder;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * Shows a notice page from a URL with a close button. Once the dialog has closed, the web view is
 * destroyed and NoticeCallback.onFinish runs.
 */
public class TNNoticeDialog extends BaseDialog<TNNoticeDialog> {

    private final String url;
    /**
     * This is null until onCreateView runs, which is why the dismiss listener checks it.
     */
    private SdkWebViewHolder sdkWebViewHolder;
    private RelativeLayout contentRl;
    private RelativeLayout closeRl;

    public TNNoticeDialog(Activity activity, String url, final NoticeCallback noticeCallback) {
        super(activity, false);
        this.url = url;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The web view is destroyed before onFinish, so the callback runs after the page
                // has been released.
                if (sdkWebViewHolder != null) {
                    sdkWebViewHolder.destroy();
                }
                if (noticeCallback != null) {
                    noticeCallback.onFinish();
                }
            }
        });
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_notice_dialog"), mContext), null);
        // Both ids are looked up by name, so the layout must contain cw_notice_content and
        // cw_notice_close, or these stay null and the code below fails.
        contentRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_notice_content"), mContext));
        closeRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_notice_close"), mContext));
        sdkWebViewHolder = new SdkWebViewHolder(mContext);
        // The web view fills the whole content area.
        contentRl.addView(sdkWebViewHolder.getHolderView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        // With back and outside touches disabled, the close button is the only way the user can
        // close the dialog.
        setCancelable(false);
        // closeRl and sdkWebViewHolder are set in onCreateView, so that method must have run
        // before this one.
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The URL is loaded each time this runs; a null url is passed on unchanged to the holder.
        sdkWebViewHolder.loadUrl(url);
    }

    public interface NoticeCallback {
        void onFinish();
    }
}
