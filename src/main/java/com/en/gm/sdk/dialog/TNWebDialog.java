/*
 * Shows a web page inside a dialog below a title. onCreateView inflates the layout, finds the
 * title, content area and close button, and creates the SdkWebViewHolder whose view fills the
 * content area. setUiBeforeShow then sets the title, makes the close button dismiss the dialog and
 * loads the URL. The dismiss listener set in the constructor destroys the holder, so the holder
 * lives from view creation until the dialog closes.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.webview.SdkWebViewHolder;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * A web page in a dialog under a title, with a close button. The web view is destroyed once the
 * dialog has closed.
 */
public class TNWebDialog extends BaseDialog<TNWebDialog> {

    private final String title;
    private final String url;
    /**
     * Created in onCreateView and null before then, which is why the dismiss listener checks it.
     */
    private SdkWebViewHolder sdkWebViewHolder;
    private TextView titleTv;
    private RelativeLayout contentRl;
    private RelativeLayout closeRl;

    public TNWebDialog(Activity activity, String title, String url) {
        super(activity, false);
        this.title = title;
        this.url = url;
        // Set in the constructor, so it is in place before the first show; both the back key and
        // the close button end up here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sdkWebViewHolder != null) {
                    sdkWebViewHolder.destroy();
                }
            }
        });
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_web_dialog"), mContext), null);
        titleTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_web_title"), mContext));
        contentRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_web_content"), mContext));
        closeRl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_web_close"), mContext));
        sdkWebViewHolder = new SdkWebViewHolder(mContext);
        // MATCH_PARENT on both axes makes the web view fill the whole content area under the
        // title.
        contentRl.addView(sdkWebViewHolder.getHolderView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Touches outside the dialog don't close it, but the back key does; either way the dismiss
        // listener destroys the web view.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        titleTv.setText(title);
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Relies on onCreateView having run first, since that is where sdkWebViewHolder is
        // created.
        sdkWebViewHolder.loadUrl(url);
    }
}
