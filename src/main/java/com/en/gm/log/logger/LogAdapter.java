/*
 * A destination contract: Logger calls log on each added adapter in turn.
 */
package com.en.gm.log.logger;

/**
 * Where the Logger sends a message.
 */
public interface LogAdapter {
    void log(int priority, String tag, String message);
}
