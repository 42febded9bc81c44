package com.syrodex.network;

import java.io.IOException;
import java.util.List;

/** One HTTP exchange of the SDK. */
public interface HttpConnection {
    enum HttpMethod { GET, POST }

    /** Sends the request (GET: params as the query; POST: params form-encoded) and returns the body. */
    String sendRequest(String url, HttpMethod method, List params) throws IOException;

    /**
     * Releases the underlying connection once the body has been read.
     */
    void close();
}
