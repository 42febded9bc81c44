/*
 * Static logging gate over android.util.Log. Each writer checks the volatile level and prefixes
 * the message with its category. log and its aliases map a caller's level number onto those
 * writers, so a message appears only when both the mapping and the current level allow it.
 */
package com.syrodex.cache;

import android.util.Log;

import java.util.Map;

/**
 * Level-gated logging for the SDK over android.util.Log. The level that log() takes is the
 * callers': 1 error, 3 warn, 4 info, 5 debug.
 */
public final class Logger {
    /** Highest level that is written: 0 off, 1 error, 2 warn, 3 info, 4 debug, 5 verbose, 6 trace. */
    private static volatile int level = 2;

    private Logger() {
    }

    /**
     * Any int is accepted: 0 or less silences everything, and 6 or more enables every check.
     */
    public static void setLogLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isLoggingEnabled() { return level > 0; }
    public static boolean isErrorEnabled() { return level >= 1; }
    public static boolean isWarnEnabled() { return level >= 2; }
    public static boolean isInfoEnabled() { return level >= 3; }
    public static boolean isDebugEnabled() { return level >= 4; }
    public static boolean isVerboseEnabled() { return level >= 5; }
    public static boolean isTraceEnabled() { return level >= 6; }

    /**
     * Error output needs level 1 or higher; every writer uses the same "category: msg" text form.
     */
    public static void error(String tag, String category, String msg) {
        if (isErrorEnabled()) Log.e(tag, category + ": " + msg);
    }

    public static void warn(String tag, String category, String msg) {
        if (isWarnEnabled()) Log.w(tag, category + ": " + msg);
    }

    public static void info(String tag, String category, String msg) {
        if (isInfoEnabled()) Log.i(tag, category + ": " + msg);
    }

    public static void debug(String tag, String category, String msg) {
        if (isDebugEnabled()) Log.d(tag, category + ": " + msg);
    }

    public static void verbose(String tag, String category, String msg) {
        if (isVerboseEnabled()) Log.v(tag, category + ": " + msg);
    }

    /**
     * These aliases forward to the writers with the same arguments.
     */
    public static void logError(String tag, String category, String msg) { error(tag, category, msg); }
    public static void logInfo(String tag, String category, String msg) { info(tag, category, msg); }
    public static void logDebug(String tag, String category, String msg) { debug(tag, category, msg); }

    /** Writes the map's entries at the callers' level: 1 error, 2 or 3 warn, 4 info, 5 debug. */
    public static void log(String tag, String category, Map<String, String> values, int callerLevel) {
        // A null map prints as "null".
        String msg = String.valueOf(values);
        // For example, callerLevel 4 calls info, which writes only at level 3 or above, so the
        // default level 2 drops it; 0, 5 and any other unlisted number fall to debug.
        switch (callerLevel) {
            case 1: error(tag, category, msg); break;
            case 2:
            case 3: warn(tag, category, msg); break;
            case 4: info(tag, category, msg); break;
            default: debug(tag, category, msg); break;
        }
    }

    public static void logMap(String tag, String category, Map<String, String> values, int callerLevel) {
        log(tag, category, values, callerLevel);
    }

    public static void logEvent(String tag, String category, Map<String, String> values, int callerLevel) {
        log(tag, category, values, callerLevel);
    }
}
