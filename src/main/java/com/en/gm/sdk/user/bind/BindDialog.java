/*
 * Presents the picker dialog for choosing a bind platform and hands Facebook or Google taps back
 * to the owning TBind, which then starts that platform's login. Before calling TBind, it writes
 * the chosen type into the shared static TBind.currentType, so a later failure tip matches the
 * platform. The views are found in onCreateView and get their listeners in setUiBeforeShow, so
 * setUiBeforeShow must run after onCreateView or the fields are still null. Dismissing drops the
 * TBind reference, after which taps on the platform rows start nothing.
 */
package com.en.gm.sdk.user.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.en.gm.EnGMQuantity;
import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * Class: 绑定对话框，让用户选择要绑定的平台
 */

public class BindDialog extends BaseDialog<BindDialog> implements View.OnClickListener {

    private LinearLayout googleLl;
    private LinearLayout fbLl;
    private LinearLayout twitterLl;
    private RelativeLayout closeRl;

    /**
     * Owning controller, set in the constructor and cleared on dismiss, which is why each click
     * path checks it for null first.
     */
    private TBind tBind;

    public BindDialog(Activity context, TBind bind) {
        super(context,false);
        tBind = bind;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after the base dismiss, so a click that arrives later cannot start a login from
        // a closed dialog.
        tBind = null;
    }

    @Override
    public void onClick(View v) {
        // Matching is by id against the inflated rows, so only the Facebook, Google and close rows
        // act; a Twitter tap falls through every branch.
        if (v.getId() == fbLl.getId()) {
            if (tBind != null) {
                TBind.currentType = EnGMQuantity.BIND_FB;
                tBind.doBindFacebook();
            }
        } else if (v.getId() == googleLl.getId()) {
            if (tBind != null) {
                TBind.currentType = EnGMQuantity.BIND_GP;
                tBind.doBindGoogle();
            }
        } else if (v.getId() == closeRl.getId()) {
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        // The layout and the four row ids are resolved at runtime from string keys through
        // ResUtils and ResUtil.
        View v = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_11"), mContext), null);
        fbLl = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_69"), mContext));
        twitterLl = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_70"), mContext));
        googleLl = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_71"), mContext));
        closeRl = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_72"), mContext));
        return v;
    }

    @Override
    public void setUiBeforeShow() {
        // The back key cancels, but a touch outside does not, so the user leaves through back, the
        // close row or a finished bind.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        googleLl.setOnClickListener(this);
        fbLl.setOnClickListener(this);
        twitterLl.setOnClickListener(this);
        closeRl.setOnClickListener(this);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }
}
