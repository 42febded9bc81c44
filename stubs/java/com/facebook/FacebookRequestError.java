/*
 * Stand-in for the Facebook SDK 3.x FacebookRequestError (not served).
 */
package com.facebook;

public class FacebookRequestError {
    private final Exception exception;

    FacebookRequestError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
