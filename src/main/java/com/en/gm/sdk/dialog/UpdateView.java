/*
 * Builds the update dialog from an inflated layout. onCreateView looks up the text and the two
 * buttons by resource name, and setUiBeforeShow fills the text and hooks up the buttons. It also
 * hides the later button when force is true. The dialog can't be cancelled by the back key or an
 * outside touch, so the later button is the only way it closes and the only path that reaches the
 * callback.
 */
package com.en.gm.sdk.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.gm.sdk.view.dialog.BaseDialog;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * The update screen: the update text, an update button that opens the download URL and stays on
 * this screen, and, only when the update is not forced, a later button that closes the screen
 * and calls UpdateViewCallback.onFinish. A forced update has no way past it.
 */
public class UpdateView extends BaseDialog<UpdateView> {

    private final boolean force;
    private final String url;
    private final String content;
    private final UpdateViewCallback callback;

    private TextView contentTv;
    private Button updateBtn;
    private Button laterBtn;

    public UpdateView(Activity activity, boolean force, String url, String content, UpdateViewCallback callback) {
        super(activity, false);
        this.force = force;
        this.url = url;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("cw_update_dialog"), mContext), null);
        contentTv = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_update_content"), mContext));
        updateBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_update_ok"), mContext));
        laterBtn = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("cw_update_later"), mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contentTv.setText(content);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts whatever app handles ACTION_VIEW for the URL. The dialog is not
                    // dismissed, so it is still there when the user comes back. If no app can
                    // handle the URL, the exception is only printed and the button can be tapped
                    // again.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // GONE rather than INVISIBLE, so a forced update's layout leaves no gap where the button
        // was.
        laterBtn.setVisibility(force ? View.GONE : View.VISIBLE);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so onFinish runs after the dialog has been asked to close; a
                // null callback just closes it.
                dismiss();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Called only from the later button, so a forced update never calls it.
     */
    public interface UpdateViewCallback {
        void onFinish();
    }
}
