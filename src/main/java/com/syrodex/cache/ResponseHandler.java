package com.syrodex.cache;

/** Receives the end of a download or fetch: the data, or an error message. */
public interface ResponseHandler {
    /**
     * url names the finished task, so one handler can serve several downloads.
     */
    void onTaskCompleted(String url, Object data, String error);
}
