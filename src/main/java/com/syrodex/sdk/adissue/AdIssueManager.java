/*
 * Gathers the parts of an ad-issue report under the manager's lock and uploads them once per
 * sendAdIssueData call. The collectAdIssueData overloads fill the request, the response and a
 * keyed data map; sendAdIssueData snapshots the server and the parameters under the lock, marks an
 * upload as running, then reports the start and posts the form on a background task. finished
 * clears the running flag and reports success or failure both as a broadcast and to the listener.
 * setForensicServer must be called first, or the upload fails at once; clearAdIssueData empties
 * the collected data but keeps the server.
 */
package com.syrodex.sdk.adissue;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.syrodex.cache.AsyncTaskExecutor;
import com.syrodex.cache.Logger;
import com.syrodex.network.DefaultHttpConnection;
import com.syrodex.network.HttpConnection;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMIssueUploadProgressBroadcastReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what an ad-issue report tells (the request, the ad's answer, latencies, events) and
 * uploads it to the forensics server that the ad's answer names (a form POST). The upload's
 * progress goes to the status listener and, as local broadcasts with this manager's broadcast id,
 * to the creative's progress dialog.
 */
public class AdIssueManager {
    public enum REPORT_TYPE { RFM_SDK_REQ, RFM_SERVER_LATENCY, REVV_RESP, CREATIVE_LATENCY, AUTO_REPORTED_EVENT }

    private static final String LOG_TAG = "AdIssueManager";

    private final Context context;
    private final RFMAdForensicsStatusListener listener;
    private final boolean fullScreen;
    private final long broadcastId;
    private RFMAdRequest request;
    private AdResponse response;
    /**
     * Insertion order is kept, so the report lists fields in the order collected; putting a key
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> data = new LinkedHashMap<String, String>();
    private String forensicServer;
    private boolean sending;

    public AdIssueManager(Context context, RFMAdForensicsStatusListener listener, boolean fullScreen, long broadcastId) {
        // The application context is kept so a long-lived manager holds no Activity; a null
        // context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.listener = listener;
        this.fullScreen = fullScreen;
        this.broadcastId = broadcastId;
    }

    public synchronized void collectAdIssueData(RFMAdRequest adRequest, AdResponse adResponse) {
        request = adRequest;
        response = adResponse;
    }

    public synchronized void collectAdIssueData(REPORT_TYPE type, String value) {
        // The key is the enum name in lower case, e.g. RFM_SERVER_LATENCY becomes
        // "rfm_server_latency", so each report type holds one value and a later call overwrites
        // it.
        data.put(type.name().toLowerCase(), value);
    }

    public synchronized void collectAdIssueData(String impressionId, String requestUrl) {
        data.put("impression_id", impressionId);
        data.put("creative", requestUrl);
    }

    public synchronized void setForensicServer(String url) {
        forensicServer = url;
    }

    public synchronized Object getAdIssueRequest() {
        return request;
    }

    /** Uploads the collected report (one upload at a time). */
    public void sendAdIssueData() {
        final String server;
        final List<Pair<String, String>> params;
        synchronized (this) {
            // A call made while an upload is running returns at once, with no broadcast and no
            // listener call.
            if (sending) return;
            server = forensicServer;
            // Built inside the lock, so collect calls made during the upload do not change what is
            // sent.
            params = reportParams();
            sending = true;
        }
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, RFMIssueUploadProgressBroadcastReceiver.ACTION_UPLOAD_STARTED);
        if (listener != null) listener.rfmAdForensicsReportStarted();
        // A null or empty server ends the upload synchronously: the listener hears started and
        // then completed(false) within this call.
        if (server == null || server.isEmpty()) {
            finished(false, "No ad-issue server");
            return;
        }
        AsyncTaskExecutor.execute(new AsyncTask<Object, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Object... nothing) {
                // A new connection for each upload, closed in finally whether the request returns
                // or throws.
                HttpConnection connection = new DefaultHttpConnection(null);
                try {
                    return connection.sendRequest(server, HttpConnection.HttpMethod.POST, params);
                } catch (Exception e) {
                    // Kept for onPostExecute, which runs on the main thread and builds the failure
                    // message.
                    error = e.toString();
                    return null;
                } finally {
                    connection.close();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result counts as failure; if sendRequest returned null without throwing,
                // error is still null and the message reads "Report failed: null".
                if (result != null) finished(true, "Report sent");
                else finished(false, "Report failed: " + error);
            }
        });
    }

    private void finished(boolean success, String message) {
        synchronized (this) {
            // Cleared before the notifications go out, so a listener may start a new upload from
            // rfmAdForensicsReportCompleted.
            sending = false;
        }
        if (Logger.isInfoEnabled()) Logger.info(LOG_TAG, "adReporting", message);
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, success
                ? RFMIssueUploadProgressBroadcastReceiver.ACTION_UPLOAD_SUCCESS
                : RFMIssueUploadProgressBroadcastReceiver.ACTION_UPLOAD_FAILED);
        if (listener != null) listener.rfmAdForensicsReportCompleted(success, message);
    }

    private List<Pair<String, String>> reportParams() {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        if (request != null) {
            params.add(new Pair<String, String>("app_id", request.getRFMAppId()));
            params.add(new Pair<String, String>("request", request.toReportString()));
        }
        if (response != null) {
            params.add(new Pair<String, String>("creative_api", response.getCreativeApi()));
            // Converted with toString; a null creative code is sent as a null value.
            params.add(new Pair<String, String>("creative_code", response.getCreativeCode() == null ? null : response.getCreativeCode().toString()));
        }
        params.add(new Pair<String, String>("full_screen", fullScreen ? "1" : "0"));
        for (Map.Entry<String, String> e : data.entrySet()) {
            params.add(new Pair<String, String>(e.getKey(), e.getValue()));
        }
        return params;
    }

    /**
     * The server and the running flag are left as they are.
     */
    public synchronized void clearAdIssueData() {
        request = null;
        response = null;
        data.clear();
    }
}
