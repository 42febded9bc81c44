/*
 * Holds a single-thread executor behind a soft reference, shared through one static instance.
 */
package com.syrodex.cache;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    private static final ExecutorHolder instance = new ExecutorHolder();
    private SoftReference<ExecutorService> poolRef;

    private ExecutorHolder() {
        this.poolRef = new SoftReference(Executors.newFixedThreadPool(1));
    }

    public static ExecutorHolder getInstance() {
        return instance;
    }

    /**
     * Returns the held executor, or creates and stores a new single-thread pool when the garbage
     * collector has cleared the soft reference.
     */
    public final ExecutorService getExecutor() {
        ExecutorService executor;
        if((executor = this.poolRef.get()) == null) {
            executor = Executors.newFixedThreadPool(1);
            this.poolRef = new SoftReference(executor);
        }

        return executor;
    }
}
