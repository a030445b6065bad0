/*
 * Shows a modal confirm/cancel prompt whose text is either a plain String or a styled
 * SpannableStringBuilder. Each static showTips builds one dialog, attaches the bounce-in and
 * zoom-out animations and shows it. onCreateView then binds views by resource key, and
 * setUiBeforeShow wires both buttons and sets the text. Each button notifies the optional
 * AskCallback before dismissing, while the back key and outside taps do nothing.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

public class AskDialog extends BaseDialog<AskDialog> {


    private AskCallback askCallback;

    private Button confirmBtn;
    private Button cancelBtn;
    private TextView contentTv;

    /**
     * Which constructor ran decides which of content and spannableBuilder is set; the other stays
     * null.
     */
    private String content;
    private SpannableStringBuilder spannableBuilder;

    private AskDialog(Activity activity, String content, AskCallback askCallback) {
        super(activity, false);
        this.askCallback = askCallback;
        this.content = content;
    }

    private AskDialog(Activity activity, SpannableStringBuilder spannableBuilder, AskCallback askCallback) {
        super(activity, false);
        this.askCallback = askCallback;
        this.spannableBuilder = spannableBuilder;
    }

    public static void showTips(Activity activity, String content, AskCallback askCallback) {

        new AskDialog(activity, content, askCallback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }

    /**
     * Passes a null callback, so both buttons only close the dialog.
     */
    public static void showTips(Activity activity, String content) {

        new AskDialog(activity, content, null)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }

    public static void showTips(Activity activity, SpannableStringBuilder spannableBuilder, AskCallback askCallback) {

        new AskDialog(activity, spannableBuilder, askCallback)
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
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_2"), mContext), null);
        confirmBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_31"), mContext));
        cancelBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_32"), mContext));
        contentTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_33"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it is called while the dialog is still
                // showing.
                if (askCallback != null) {
                    askCallback.toConfirm();
                }
                AskDialog.this.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askCallback != null) {
                    askCallback.toCancel();
                }
                AskDialog.this.dismiss();
            }
        });
        // A null or empty content falls back to the spannable text. A String-built dialog given ""
        // therefore sets null text, since its builder was never assigned.
        if (TextUtils.isEmpty(content)){
            contentTv.setText(spannableBuilder);
        }else {
            contentTv.setText(content);
        }


    }


    /**
     * Exactly one of these methods is called per button press, and only when a callback was
     * supplied.
     */
    public interface AskCallback {
        void toConfirm();

        void toCancel();

    }


}
