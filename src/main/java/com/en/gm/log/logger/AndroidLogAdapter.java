/*
 * Passes every message unchanged to its FormatStrategy, with no filtering by priority or tag.
 * Added to Logger, it routes YuHouLog output through, for example, PrettyFormatStrategy.
 */
package com.en.gm.log.logger;

/**
 * Writes every message to logcat through its format strategy.
 */
public class AndroidLogAdapter implements LogAdapter {

    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
