package com.en.gm.sdk.view.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * A question with confirm and cancel buttons; each closes the dialog and calls its callback. When
 * the dialog is cancelable, back or an outside touch closes it too and counts as cancel.
 */
public class CWConfirmDialog extends BaseDialog<CWConfirmDialog> {

    private final String content;
    private final ConfirmCallback callback;

    private TextView contentTv;
    private Button confirmBtn;
    private Button cancelBtn;

    CWConfirmDialog(Activity activity, String content, boolean cancelable, ConfirmCallback callback) {
        super(activity, cancelable);
        this.content = content;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_confirm_dialog"), mContext), null);
        contentTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_confirm_content"), mContext));
        confirmBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_confirm_ok"), mContext));
        cancelBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_confirm_cancel"), mContext));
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
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
