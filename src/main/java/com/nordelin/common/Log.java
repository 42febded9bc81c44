/*
 * Wraps android.util.Log behind a process-wide level that defaults to SILENT, so nothing is
 * written until setLevel raises it; each method returns -1 when its message is suppressed.
 */
package com.nordelin.common;

import com.nordelin.ads.ErrorCode;

public class Log {

    public enum Level {
        SILENT, ERROR, WARNING, DEBUG
    }

    private static Level level = Level.SILENT;

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static int d(String message) {
        return d(message, null);
    }

    public static int d(String message, Throwable tr) {
        // Enum order makes DEBUG the highest level, so debug output appears only at DEBUG, while
        // errors appear at ERROR, WARNING and DEBUG.
        if (level.compareTo(Level.DEBUG) >= 0) {
            return android.util.Log.d("NordeLin", message, tr);
        }
        return -1;
    }

    public static int w(String message) {
        return w(message, null);
    }

    public static int w(String message, Throwable tr) {
        if (level.compareTo(Level.WARNING) >= 0) {
            return android.util.Log.w("NordeLin", message, tr);
        }
        return -1;
    }

    public static int e(ErrorCode ec) {
        return e(ec, null);
    }

    public static int e(ErrorCode ec, Throwable tr) {
        if (level.compareTo(Level.ERROR) >= 0) {
            // When a throwable is given, its localized message is logged instead of the error
            // code.
            return tr == null ? android.util.Log.e("NordeLin", ec.toString()) : android.util.Log.e("NordeLin", tr.getLocalizedMessage(), tr);
        }
        return -1;
    }

}
