package com.syrodex.sdk;

/** Progress of an ad-issue report upload. */
public interface RFMIssueUploadListener {
    /**
     * Started comes first, then success or failed, each from a local broadcast.
     */
    void onIssueUploadStarted();

    void onIssueUploadSuccess();

    void onIssueUploadFailed();
}
