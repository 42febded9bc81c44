package com.syrodex.sdk;

import java.util.List;

/** Receives the ads parsed from a raw response (null when it could not be parsed). */
public interface AdParseTaskHandler {
    /**
     * requestId ties the result to its request; error is set when parsing failed.
     */
    void onParseComplete(long requestId, String response, List<AdResponse> adResponses, String error);
}
