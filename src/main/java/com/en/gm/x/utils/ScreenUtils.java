/*
 * Asks the default display for its real size, which includes the status and navigation bars. If
 * the window service is missing it falls back to DisplayMetrics, which can leave the bars out.
 */
package com.en.gm.x.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Full screen size in pixels, system bars included.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        // Each call queries the display again, so the values follow rotation: 1080 wide in
        // portrait becomes 2340 in landscape on a 1080×2340 screen.
        return getRealSize().x;
    }

    public static int getScreenHeight() {
        return getRealSize().y;
    }

    private static Point getRealSize() {
        Point point = new Point();
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            point.x = Utils.getContext().getResources().getDisplayMetrics().widthPixels;
            point.y = Utils.getContext().getResources().getDisplayMetrics().heightPixels;
        } else {
            wm.getDefaultDisplay().getRealSize(point);
        }
        return point;
    }
}
