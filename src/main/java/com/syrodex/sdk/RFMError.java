package com.syrodex.sdk;

/** Errors reported to a video ads loader. */
public enum RFMError {
    VAST_PARSE_ERROR,
    /**
     * Used when the server gives no answer at all.
     */
    NO_RESPONSE_FROM_SERVER_ERROR
}
