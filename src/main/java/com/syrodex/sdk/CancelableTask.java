package com.syrodex.sdk;

/** A running request or parse task that the AdManager can stop. */
public interface CancelableTask {
    /**
     * Stops this request or parse task before it has finished.
     */
    void cancelTask();
}
