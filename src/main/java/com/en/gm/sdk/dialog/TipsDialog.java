/*
 * Shows a modal tip dialog with a single confirm button. The static showTips factories build it
 * from either plain text or a styled SpannableStringBuilder, plus an optional callback, then add a
 * bounce-in entrance, a zoom-out exit and background dimming before showing it. onCreateView
 * inflates a layout looked up by resource name and keeps its button and text view. setUiBeforeShow
 * then wires them up and turns off back-key and outside-touch cancelling, so only the button can
 * close the dialog.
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

public class TipsDialog extends BaseDialog<TipsDialog> {
    private TipsCallback tipsCallback;
    private Button confirmBtn;
    private TextView contentTv;
    /**
     * Each constructor sets only one of content or spannableBuilder, and setUiBeforeShow picks
     * which one to display.
     */
    private String content;
    private SpannableStringBuilder spannableBuilder;

    private TipsDialog(Activity context, String content, TipsCallback callback) {
        super(context, false);
        tipsCallback = callback;
        this.content = content;
    }

    private TipsDialog(Activity context, SpannableStringBuilder spannableBuilder, TipsCallback callback) {
        super(context, false);
        tipsCallback = callback;
        this.spannableBuilder = spannableBuilder;
    }

    public static void showTips(Activity context, String content, TipsCallback callback) {
        new TipsDialog(context, content, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * With a null callback, the confirm button only dismisses the dialog.
     */
    public static void showTips(Activity context ,String str){
        new TipsDialog(context,str,null)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    public static void showTips(Activity context, SpannableStringBuilder spannableBuilder, TipsCallback callback){
        new TipsDialog(context,spannableBuilder,callback)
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
        // setUiBeforeShow dereferences confirmBtn and contentTv, so they must be assigned here
        // from the inflated view.
        View v = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_4"),mContext),null);
        confirmBtn = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_36"), mContext));
        contentTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_37"), mContext));
        return v;
    }

    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss(), so it executes while the dialog is still
                // showing.
                if (tipsCallback != null){
                    tipsCallback.toConfirm();
                }
                dismiss();
            }
        });
        // A null or empty content shows the builder instead; for the string factories that builder
        // is null, so the text view ends up empty.
        if (TextUtils.isEmpty(content)){
            contentTv.setText(spannableBuilder);
        }else {
            contentTv.setText(content);
        }
    }

    public interface TipsCallback {
        void toConfirm();
    }
}
