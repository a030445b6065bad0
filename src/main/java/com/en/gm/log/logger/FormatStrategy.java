/*
 * A single-method contract for writing one message; PrettyFormatStrategy is the implementation
 * shown.
 */
package com.en.gm.log.logger;

/**
 * How a message is laid out and written.
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
