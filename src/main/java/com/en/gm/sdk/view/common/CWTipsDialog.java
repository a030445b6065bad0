package com.en.gm.sdk.view.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * A message with one confirm button. Confirm closes the dialog and calls the callback; when the
 * dialog is cancelable, back or an outside touch closes it without the callback.
 */
public class CWTipsDialog extends BaseDialog<CWTipsDialog> {

    private final CharSequence content;
    private final TipsConfirmCallback callback;

    private TextView contentTv;
    private Button confirmBtn;

    CWTipsDialog(Activity activity, CharSequence content, boolean cancelable, TipsConfirmCallback callback) {
        super(activity, cancelable);
        this.content = content;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_tips_dialog"), mContext), null);
        contentTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_tips_content"), mContext));
        confirmBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_tips_confirm"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        contentTv.setText(content);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    public interface TipsConfirmCallback {
        void onConfirm();
    }
}
