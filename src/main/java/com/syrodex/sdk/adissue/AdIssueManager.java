package com.syrodex.sdk.adissue;

import android.content.Context;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what an ad-issue report would tell (the request, the response, latencies). Sending the
 * report to the forensics server is part 2's: here sendAdIssueData reports that nothing was sent.
 */
public class AdIssueManager {
    public enum REPORT_TYPE { RFM_SDK_REQ, RFM_SERVER_LATENCY, REVV_RESP, CREATIVE_LATENCY, AUTO_REPORTED_EVENT }

    private final RFMAdForensicsStatusListener listener;
    private RFMAdRequest request;
    private final List<String> data = new ArrayList<String>();
    private String forensicServer;

    public AdIssueManager(Context context, RFMAdForensicsStatusListener listener, boolean fullScreen, long broadcastId) {
        this.listener = listener;
    }

    public synchronized void collectAdIssueData(RFMAdRequest adRequest, AdResponse response) {
        request = adRequest;
    }

    public synchronized void collectAdIssueData(REPORT_TYPE type, String value) {
        data.add(type + "=" + value);
    }

    public synchronized void collectAdIssueData(String impressionId, String requestUrl) {
        data.add("impression=" + impressionId + " " + requestUrl);
    }

    public synchronized void setForensicServer(String url) {
        forensicServer = url;
    }

    public synchronized Object getAdIssueRequest() {
        return request;
    }

    public void sendAdIssueData() {
        if (listener != null) {
            listener.rfmAdForensicsReportStarted();
            listener.rfmAdForensicsReportCompleted(false, "Ad issue reports are not sent by this build (to " + forensicServer + ")");
        }
    }

    public synchronized void clearAdIssueData() {
        request = null;
        data.clear();
    }
}
