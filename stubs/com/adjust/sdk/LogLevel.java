/*
 * Stand-in for com.adjust.sdk.LogLevel (Adjust attribution SDK): the log levels a config can take.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
