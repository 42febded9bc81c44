/*
 * Runnable that performs one GET request on the calling thread and passes the URL, the response
 * text and any error message to a ResponseHandler.
 */
package com.syrodex.cache;

import android.util.Pair;

import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;

import java.util.List;

public final class FetchUrlTask implements Runnable {
    /**
     * Package-visible fields let the creator set params and responseHandler before run; both start
     * out null.
     */
    List<Pair> params;
    ResponseHandler responseHandler;
    String url;
    String response;
    String errorMessage;
    DefaultHttpConnection connection;

    public FetchUrlTask(String url) {
        this.connection = null;
        this.url = url;
        this.params = null;
        this.responseHandler = null;
    }

    public final void run() {
        if((this.url == null || this.url.length() == 0) && Logger.isLoggingEnabled()) {
            Logger.logInfo("FetchURLTask", "adRequestStatus", "Failed to fire URL, missing URL " + this.url);
        }

        this.connection = null;

        // On any exception the response becomes null and the exception message is kept; the
        // connection is closed either way, before the handler is called with the encoded URL.
        try {
            this.connection = new DefaultHttpConnection(null);
            this.url = NetUtils.encodeUrl(this.url);
            this.response = this.connection.fetch(this.url, HttpConnection.HttpMethod.GET,this.params);
        } catch (Exception e) {
            e.printStackTrace();
            this.response = null;
            this.errorMessage = e.getMessage();
        } finally {
            if(this.connection != null) {
                this.connection.close();
                this.connection = null;
            }

        }

        if(this.responseHandler != null) {
            this.responseHandler.onTaskCompleted(this.url, this.response, this.errorMessage);
        }

    }
}
