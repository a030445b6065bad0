/*
 * Lays out one message as several logcat entries under a combined tag: an optional thread line, up
 * to methodCount caller frames, then the message one line at a time. Instances are made only
 * through the Builder, and their settings do not change after build().
 */
package com.en.gm.log.logger;

import android.util.Log;

/**
 * Writes a message to logcat under one tag, preceded by the thread name and the calling methods.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    /**
     * These settings are copied from the Builder at build time, so changing the Builder afterwards
     * does not affect this instance.
     */
    private final boolean showThreadInfo;
    private final int methodCount;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceTag, String message) {
        // For example, with tag "SDK", onceTag "Pay" gives "SDK-Pay", while a null onceTag or
        // "SDK" gives just "SDK".
        String fullTag = onceTag == null || onceTag.equals(tag) ? tag : tag + "-" + onceTag;
        if (showThreadInfo) {
            Log.println(priority, fullTag, "Thread: " + Thread.currentThread().getName());
        }
        // The stack includes getStackTrace itself and VM frames, which the loop below skips.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int printed = 0;
        for (StackTraceElement element : trace) {
            // A methodCount of zero or less prints no frames.
            if (printed >= methodCount) {
                break;
            }
            String className = element.getClassName();
            // Frames from the logging packages, including YuHouLog and Logger, are skipped so the
            // printed frames are the code that asked to log.
            if (className.startsWith("com.en.gm.log.") || className.startsWith("java.lang.Thread")
                    || className.startsWith("dalvik.")) {
                continue;
            }
            Log.println(priority, fullTag, "  at " + element);
            printed++;
        }
        // Each line becomes its own logcat entry. Trailing newlines produce no empty entries, and
        // an empty message prints one empty line.
        for (String line : String.valueOf(message).split("\n")) {
            Log.println(priority, fullTag, line);
        }
    }

    /**
     * Settings of a PrettyFormatStrategy.
     */
    public static class Builder {
        /**
         * These are the defaults when a setter is not called: thread info on, two caller frames
         * and the tag "PRETTY_LOGGER".
         */
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
