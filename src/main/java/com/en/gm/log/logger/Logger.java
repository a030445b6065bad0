/*
 * A static registry of adapters. YuHouLog checks hasLogAdapter and then calls log, which hands the
 * message to every adapter in the order they were added.
 */
package com.en.gm.log.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message to every added log adapter.
 */
public final class Logger {

    /**
     * A copy-on-write list, so adapters can be added while another thread iterates over it in log.
     * Adding the same adapter twice is allowed and makes it log each message twice.
     */
    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static boolean hasLogAdapter() {
        return !ADAPTERS.isEmpty();
    }

    public static void log(int priority, String tag, String message) {
        for (LogAdapter adapter : ADAPTERS) {
            adapter.log(priority, tag, message);
        }
    }
}
