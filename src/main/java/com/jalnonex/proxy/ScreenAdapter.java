package com.jalnonex.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalnonex.util.SysUtil;

import java.lang.reflect.Method;

public class ScreenAdapter {
    /**
     * A value of -1 means not measured yet. Any result of zero or more is cached for the life of
     * the process.
     */
    private static int notch_height = -1;

    public static int getNotchHeight() {
        Activity act = Manager.getContext();
        // Returns 0 without an activity, and does not cache it, so a later call with an activity
        // still measures.
        if (act == null) {
            return 0;
        }
        if (notch_height < 0){
            notch_height = getNotchSize(act);
        }
        return notch_height;
    }

    //如果不存在会返回零
    private static int getNotchSize(Context context) {
        int height = 0;
        int value = 0;
        //小米可用
        boolean result = false;
        if ("1".equals(SysUtil.getProperty("ro.miui.notch"))) {
            value = context.getResources().getIdentifier("notch_height", "dimen",
                    "android");
            if (value > 0) {
                height = context.getResources().getDimensionPixelSize(value);
            }
        }

        //oppo部分型号支持
        if(height == 0) {
            // The third comma-separated field is taken as the height; for example, "a,b,80" gives
            // 80. A non-numeric field throws NumberFormatException, because this block is outside
            // the try.
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                String[] result1 = SysUtil.getProperty("ro.oppo.screen.heteromorphism").split(",");
                if (result1.length >= 3) {
                    height = Integer.parseInt(result1[2]);
                }
            }
        }

        // vivo
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport", int.class);
            result = Boolean.valueOf(get.invoke(HwNotchSizeUtil, 0x20).toString());

        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }

        // When this check passes, the fixed value replaces any height found by the earlier checks.
        if(result) {
            height = 27;
        }
        return height;
    }

}
