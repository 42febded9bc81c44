package com.nordelin.common;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.nordelin.common.util.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p/>
 * Utility methods to run AsyncTasks regardless of Android OS version.
 */
public class AsyncTasks {

    /**
     * Shared by every call to safeExecuteOnExecutor; replaced only through setExecutor, and only
     * used on Honeycomb and later.
     */
    private static Executor executor;

    // static initializer
    static {
        // Before Honeycomb executeOnExecutor does not exist, so the single-thread executor here is
        // assigned but never used by safeExecuteOnExecutor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Sets the Executor.
     * This should be rarely used directly as the default executor will be used if not set.
     *
     * @see {@link AsyncTasks#safeExecuteOnExecutor(android.os.AsyncTask, Object[])}.
     */
    public static void setExecutor(Executor executor) {
        // No null check: passing null makes later executeOnExecutor calls fail. Ignored on
        // versions before Honeycomb.
        AsyncTasks.executor = executor;
    }

    /**
     * Convenience method to execute an AsyncTask on the instance of Executor set by
     * {@link #setExecutor(java.util.concurrent.Executor)} or on THREAD_POOL_EXECUTOR or on a
     * SingleThreadExecutor based on the version on Android.
     * <p/>
     * Throws an exception task is null or if not called on the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
        Preconditions.checkNotNull(asyncTask, "Unable to execute null AsyncTask.");
        Preconditions.checkUiThread("AsyncTask must be executed on the main thread");

        // Older versions fall back to plain execute, which ignores any executor set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(executor, params);
        } else {
            asyncTask.execute(params);
        }
    }
}
