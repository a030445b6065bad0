/*
 * Checks for a network connection before a step continues. When connected it calls onSuccess at
 * once. Otherwise it shows a tips dialog and checks again only when that dialog is confirmed.
 */
package com.en.gm.sdk.flow;

import android.app.Activity;

import com.en.gm.sdk.view.common.CWTipsDialog;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.x.utils.NetworkUtils;

public class NetCheckFlow {
    /**
     * 检查网络,无网络时提示,确认后再次检查
     */
    public static void checkNet(final Activity activity, final NetFlowCallback callback) {
        if (NetworkUtils.isConnected()) {
            callback.onSuccess();
        } else {
            CWViewUtils.showTipsConfirm(activity, "网络异常，请检查网络设置！", new CWTipsDialog.TipsConfirmCallback() {
                @Override
                public void onConfirm() {
                    // This recheck happens once: a device that is still offline gets onFail, not
                    // another prompt.
                    if (NetworkUtils.isConnected()) {
                        callback.onSuccess();
                    } else {
                        callback.onFail();
                    }
                }
            });
        }
    }


    public interface NetFlowCallback {
        void onSuccess();

        void onFail();
    }
}
