/*
 * Creates a new YuHouLog on every call and caches nothing, so two calls with the same tag give two
 * separate loggers that behave the same.
 */
package com.en.gm.log;

/**
 * Makes the SDK's tagged loggers.
 */
public final class LogFactory {

    private LogFactory() {
    }

    /**
     * @param alwaysShow true prints even when the SDK's log switch is off
     */
    public static YuHouLog getLog(String tag, boolean alwaysShow) {
        return new YuHouLog(tag, alwaysShow);
    }
}
