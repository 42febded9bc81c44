/*
 * Stand-in for Google Play services' PendingResult (play-services-base, not served): the result of
 * a Games call, which the stand-in has at hand at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
