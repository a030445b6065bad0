/*
 * Checks the log switch on each print, then routes the message either through the Logger's
 * adapters or straight to logcat at debug level.
 */
package com.en.gm.log;

import android.util.Log;

import com.en.gm.log.logger.Logger;
import com.en.gm.sdk.EnGMData;

/**
 * A tagged logger. It prints when made with alwaysShow or when the SDK's log switch is on,
 * through the Logger's adapters once debug setup added some, otherwise to logcat.
 */
public class YuHouLog {

    private final String tag;
    private final boolean alwaysShow;

    YuHouLog(String tag, boolean alwaysShow) {
        this.tag = tag;
        this.alwaysShow = alwaysShow;
    }

    public void print(String msg) {
        // EnGMData's switch is read on every call, so turning it on later also affects loggers
        // created earlier.
        if (!alwaysShow && !EnGMData.isLogSwitch()) {
            return;
        }
        if (Logger.hasLogAdapter()) {
            Logger.log(Log.DEBUG, tag, msg);
        } else {
            // String.valueOf prints a null msg as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
