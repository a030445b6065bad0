package com.en.gm.sdk.view.common;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.widget.Toast;

import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;

/**
 * Shows the SDK's common tips: a message to confirm, a yes/no question, a short toast and the
 * download question of the floating menu.
 */
public class CWViewUtils {

    /**
     * Shows a message whose only way out is the confirm button, which calls the callback.
     */
    public static void showTipsConfirm(Activity activity, String content, CWTipsDialog.TipsConfirmCallback callback) {
        new CWTipsDialog(activity, content, false, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * Asks a question with confirm and cancel buttons.
     *
     * @param cancelable whether back or an outside touch may close the question (reported as
     *                   cancel); false when the caller needs an explicit answer
     */
    public static void showConfirmDialog(Activity activity, String content, boolean cancelable, CWConfirmDialog.ConfirmCallback callback) {
        new CWConfirmDialog(activity, content, cancelable, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * Shows the text as a short toast.
     */
    public static void sdkShowTips(Context context, String tips) {
        Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the download text; confirm calls the callback, while back or an outside touch closes
     * the dialog without it.
     */
    public static void showDownloadConfirm(Activity activity, SpannableString content, CWTipsDialog.TipsConfirmCallback callback) {
        new CWTipsDialog(activity, content, true, callback)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }
}
