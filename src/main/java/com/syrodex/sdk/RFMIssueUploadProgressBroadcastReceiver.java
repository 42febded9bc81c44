/*
 * Filters the issue-upload broadcasts down to those for one broadcast id and turns each of the
 * three actions into the matching listener call. getIntentFilter supplies the filter to register
 * the receiver with.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Hands the ad-issue upload's local broadcasts for one broadcast id to an RFMIssueUploadListener. */
public class RFMIssueUploadProgressBroadcastReceiver extends BaseBroadcastReceiver {
    public static final String ACTION_UPLOAD_STARTED = "on_issue_upload_started";
    public static final String ACTION_UPLOAD_SUCCESS = "on_issue_upload_success";
    public static final String ACTION_UPLOAD_FAILED = "on_issue_upload_failed";

    private final RFMIssueUploadListener listener;

    public RFMIssueUploadProgressBroadcastReceiver(RFMIssueUploadListener listener, long broadcastId) {
        super(broadcastId);
        this.listener = listener;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOAD_STARTED);
        filter.addAction(ACTION_UPLOAD_SUCCESS);
        filter.addAction(ACTION_UPLOAD_FAILED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that matchesBroadcast rejects are dropped; with no listener given, every
        // broadcast is ignored.
        if (listener == null || !matchesBroadcast(intent)) return;
        String action = intent.getAction();
        // Any other action falls through without a call.
        if (ACTION_UPLOAD_STARTED.equals(action)) listener.onIssueUploadStarted();
        else if (ACTION_UPLOAD_SUCCESS.equals(action)) listener.onIssueUploadSuccess();
        else if (ACTION_UPLOAD_FAILED.equals(action)) listener.onIssueUploadFailed();
    }
}
