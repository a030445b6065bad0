/*
 * Sets up process-wide helpers and logging from the Application, passing one debug flag to each.
 */
package com.en.gm;

import android.app.Application;

import com.en.gm.event.Bus;
import com.en.gm.log.logger.AndroidLogAdapter;
import com.en.gm.log.logger.Logger;
import com.en.gm.log.logger.PrettyFormatStrategy;
import com.en.gm.x.utils.Utils;
import com.en.gm.x.x;

public class EnGMGlobal {

    private static final String TAG = "cw";

    private static final boolean DEV_STATUS = false;

    private EnGMGlobal() {
    }

    /**
     * Adds a pretty-format Android log adapter only in debug mode, with thread info, five method
     * frames and tag cw.
     */
    private static void configLogger(boolean isDebug) {
        if (isDebug) {
            // 初始化 Logger
            PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .tag(TAG)
                    .build();

            Logger.addLogAdapter(new AndroidLogAdapter(strategy));
        }
    }

    /**
     * Overload for callers with no flag; debug stays off.
     */
    public static void globalReady(Application application) {
        globalReady(application, false);
    }

    public static void globalReady(Application application, boolean isDebug) {
        Utils.init(application);
        x.Ext.init(application);
        x.Ext.setDebug(isDebug);
        Bus.getDefault().setDebug(isDebug);
        configLogger(isDebug);
    }
}
