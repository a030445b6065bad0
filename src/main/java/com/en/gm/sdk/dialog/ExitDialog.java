/*
 * Shows a modal exit prompt with exit and continue buttons. showExit builds it and shows it with
 * the shared bounce-in and zoom-out animations. onCreateView binds the buttons by resource key,
 * and setUiBeforeShow wires each button to call the matching ExitCallback method, when one was
 * given, and then dismiss.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

public class ExitDialog extends BaseDialog<ExitDialog> {


    private ExitCallback exitCallback;

    private Button exitBtn;
    private Button continueBtn;

    private ExitDialog(Activity activity, ExitCallback exitCallback) {
        super(activity, false);
        this.exitCallback = exitCallback;
    }

    public static void showExit(Activity activity, ExitCallback exitCallback) {

        new ExitDialog(activity, exitCallback)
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
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_3"), mContext), null);
        exitBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_34"), mContext));
        continueBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_35"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // With cancel and outside touch disabled, the two buttons are the user's only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitCallback != null) {
                    exitCallback.toContinue();
                }
                ExitDialog.this.dismiss();
            }
        });

        // toExit runs before this dialog is dismissed, so the callback acts while the dialog is
        // still attached.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitCallback != null) {
                    exitCallback.toExit();
                }
                ExitDialog.this.dismiss();
            }
        });
    }


    public interface ExitCallback {
        void toContinue();

        void toExit();
    }


}
