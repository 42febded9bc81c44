/*
 * Guard helpers that throw NullPointerException for a null reference and IllegalStateException off
 * the main thread.
 */
package com.nordelin.common.util;

import android.os.Looper;

public class Preconditions {
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    public static void checkUiThread(String errorMessage) {
        // A thread without a looper has a null myLooper, so it also fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
