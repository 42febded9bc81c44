package com.syrodex.sdk.adissue;

/** Progress of an ad-issue report. */
public interface RFMAdForensicsStatusListener {
    void rfmAdForensicsReportStarted();

    /**
     * Called once per report. success is false when there is no server or the upload fails.
     */
    void rfmAdForensicsReportCompleted(boolean success, String message);
}
