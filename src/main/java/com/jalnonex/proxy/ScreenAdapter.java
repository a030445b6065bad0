/*
 * Measures the display notch height once per process and caches it. It tries, in turn, a
 * system-property flag with a framework dimen, a system feature with a comma-separated property,
 * and a reflected framework feature check. getNotchHeight returns 0 while Manager holds no
 * Activity and otherwise probes on first use; 0 means no notch was detected.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalnonex.util.SysUtil;

import java.lang.reflect.Method;

public class ScreenAdapter {
    /**
     * -1 marks "not yet probed". A probed 0 is cached as well, so a device without a notch is
     * probed only once.
     */
    private static int notch_height = -1;

    public static int getNotchHeight() {
        Activity act = Manager.getContext();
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
        int resourceId = 0;
        //小米可用
        boolean vivoNotch = false;
        // getIdentifier returns 0 for a missing resource, so the height stays 0 unless the flag is
        // "1" and the dimen exists; the size is in pixels.
        if ("1".equals(SysUtil.getProperty("ro.miui.notch"))) {
            resourceId = context.getResources().getIdentifier("notch_height", "dimen",
                    "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        //oppo部分型号支持
        if(height == 0) {
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                // Runs only when the first probe gave 0. The third comma-separated field is parsed
                // as the height, so "x,y,80" gives 80, and fewer than three fields leave it at 0.
                String[] sizeFields = SysUtil.getProperty("ro.oppo.screen.heteromorphism").split(",");
                if (sizeFields.length >= 3) {
                    height = Integer.parseInt(sizeFields[2]);
                }
            }
        }

        // vivo
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // This probe runs whatever the earlier ones found, and any exception leaves the flag
            // false; when it is true, the fixed 27 replaces any height found above.
            vivoNotch = Boolean.valueOf(isFeatureSupport.invoke(ftFeature, 0x20).toString());

        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }

        if(vivoNotch) {
            height = 27;
        }
        return height;
    }

}
