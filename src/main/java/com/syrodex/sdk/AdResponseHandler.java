package com.syrodex.sdk;

import java.util.List;
import java.util.Map;

/** Receives the ad server's answer: the raw text, the parsed ads (null when not parsed), or an error. */
public interface AdResponseHandler {
    /**
     * requestId matches the answer to the request that asked for it.
     */
    void processAdResponse(String response, List<AdResponse> adResponses, Map<String, String> meta,
            long requestId, String error);
}
