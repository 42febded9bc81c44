/*
 * Stand-in for the Facebook SDK 3.x Response (not served): a request's outcome, with an error when
 * it failed.
 */
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
