package com.syrodex.cache;

import android.os.AsyncTask;

/** Runs the SDK's AsyncTasks side by side on the shared pool instead of one after another. */
public final class AsyncTaskExecutor {
    private AsyncTaskExecutor() {
    }

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, whereas plain execute() would queue them on
        // one serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
