/*
 * Builds the customer service dialog from an inflated layout. onCreateView looks up the views and
 * setUiBeforeShow fills them. Every line except the title goes through showText, which hides a
 * view whose text is null or empty. The phone, account and QQ lines are formatted from string
 * resources only when their value is present; otherwise they get null and are hidden. The close
 * button is the dialog's own way to dismiss it.
 */
package com.en.gm.sdk.fw.service;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * The customer service card of the floating ball's menu: the title, the header and service text,
 * the phone number, the official account and QQ, with a close button. Empty parts are left out.
 */
public class ServiceDialog extends BaseDialog<ServiceDialog> {

    private String title;
    private String info;
    private String tel;
    /**
     * Used only as the first argument of the account line's format string; gzAccount alone decides
     * whether that line shows.
     */
    private String gz;
    private String gzAccount;
    private String header;
    private String qq;

    private TextView titleTv;
    private TextView headerTv;
    private TextView infoTv;
    private TextView telTv;
    private TextView gzTv;
    private TextView qqTv;
    private Button closeBtn;

    public ServiceDialog(Activity activity, String title, String info, String tel, String gz, String gzAccount, String header, String qq) {
        super(activity);
        this.title = title;
        this.info = info;
        this.tel = tel;
        this.gz = gz;
        this.gzAccount = gzAccount;
        this.header = header;
        this.qq = qq;
    }

    @Override
    public View onCreateView() {
        View v = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("fw_service_dialog"), mContext), null);
        titleTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_title"), mContext));
        headerTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_header"), mContext));
        infoTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_info"), mContext));
        telTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_tel"), mContext));
        gzTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_gz"), mContext));
        qqTv = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_qq"), mContext));
        closeBtn = v.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_service_close"), mContext));
        return v;
    }

    @Override
    public void setUiBeforeShow() {
        // Set directly rather than through showText, so an empty title leaves the view visible but
        // blank.
        titleTv.setText(title);
        showText(headerTv, header);
        showText(infoTv, info);
        // Example: an empty tel gives null, so telTv is hidden. Otherwise the fw_service_tel
        // format string gets tel as its only argument.
        showText(telTv, TextUtils.isEmpty(tel) ? null
                : mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("fw_service_tel"), mContext), tel));
        // A null gz is replaced by an empty string, so the formatted text never reads "null".
        showText(gzTv, TextUtils.isEmpty(gzAccount) ? null
                : mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("fw_service_gz"), mContext), gz == null ? "" : gz, gzAccount));
        showText(qqTv, TextUtils.isEmpty(qq) ? null
                : mContext.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("fw_service_qq"), mContext), qq));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * GONE, rather than INVISIBLE, lets hidden lines take no space. VISIBLE is set again so a
     * reused view shows once it has text.
     */
    private static void showText(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
