/*
 * Renders an MRAID creative from HTML and sizes passed in a Bundle, and turns each callback of its
 * MRDCreativeView into a broadcast tagged with the ad's broadcast id. The host first calls
 * createAdView, which builds the view. It then calls load, which hands the view the HTML, request
 * URL and size, and then show. destroy resets the view and unregisters the issue-upload receiver.
 * When the view reports a gesture, an issue-upload receiver is registered under the separate issue
 * broadcast id, and its callbacks move a progress dialog from started to sent or failed.
 */
package com.syrodex.sdk.ui.mediator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.RFMIssueUploadListener;
import com.syrodex.sdk.RFMIssueUploadProgressBroadcastReceiver;
import com.syrodex.sdk.adissue.AdIssueReportProgressDialog;

/**
 * Implementation that renders MRAID creative
 */
public class MraidImplementation implements AdImplementation, MRDCreativeView.CreativeViewListener {

    private Context context;
    private MRDCreativeView creativeView;
    private AdState.AdStateRO adState;
    private String adHtml;
    private String requestUrl;
    private int adWidth;
    private int adHeight;
    /**
     * Defaults to -1 when the bundle has no "broadcastid"; every broadcast in this class carries
     * this id.
     */
    private long broadcastId = -1;
    /**
     * Id the issue-upload receiver is built with; read from "adissuebroadcastid" and, like
     * broadcastId, -1 when absent.
     */
    private long issueBroadcastId = -1;
    /**
     * Passed on to the creative view, and also chooses which event onAdLoaded broadcasts.
     */
    private boolean displayOnLoad = false;
    private AdIssueReportProgressDialog issueReportDialog;
    private RFMIssueUploadProgressBroadcastReceiver issueUploadReceiver;
    private RFMAdForensicsTouchGesture touchGesture;


    /**
     * Constructs MRAID implementation instance
     * @param context - Context of current activity or application
     * @param adState - Read only AdState Object which represents current state of Ad
     * @param touchGesture - {@link RFMAdForensicsTouchGesture} instance
     * @param displayOnLoad - Boolean indicating whether creative should be displayed when ready to display or just let it remain
     *                      in memory
     * @param bundle - Bundle containing information to render creative
     */
    public MraidImplementation(@NonNull Context context,
                               @NonNull AdState.AdStateRO adState,
                               @NonNull RFMAdForensicsTouchGesture touchGesture,
                               boolean displayOnLoad,
                               @NonNull Bundle bundle) {
        this.context = context;
        this.adState = adState;
        this.touchGesture = touchGesture;
        this.displayOnLoad = displayOnLoad;
        // All render data is copied into fields here once, so later changes to the bundle are not
        // seen.
        parseBundle(bundle);
    }

    @Override
    public View createAdView() {
        // A new view is built on each call, and load, show and destroy act on the latest one. load
        // and show use creativeView without a null check, so createAdView must run before them.
        createCreativeView();
        return this.creativeView;
    }


    @Override
    public void load() {
        creativeView.loadAdContent(adHtml, requestUrl, adWidth, adHeight);
    }

    @Override
    public void show() {
        creativeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // The view is reset before the reference is cleared; resetCreativeView skips the reset if
        // createAdView never ran.
        resetCreativeView();
        creativeView = null;
        if( issueUploadReceiver != null ){
            // Clearing the field after unregistering lets a later gesture register a fresh
            // receiver without unregistering this one again.
            issueUploadReceiver.unregister(issueUploadReceiver);
            issueUploadReceiver = null;
        }
    }

    private void createCreativeView() {
        creativeView = new MRDCreativeView(context, null, this, adState, touchGesture, displayOnLoad);
    }

    private void resetCreativeView() {
        if (creativeView != null) {
            creativeView.resetAdView();
        }
    }

    private void parseBundle(@NonNull Bundle bundle) {
        broadcastId = bundle.getLong("broadcastid", -1);
        issueBroadcastId = bundle.getLong("adissuebroadcastid", -1);
        adHtml = bundle.getString("html");
        requestUrl = bundle.getString("requrl");
        // Missing sizes fall back to 320 by 480; for example, a bundle with only "width" set to
        // 300 gives a 300 by 480 ad.
        adWidth = bundle.getInt("width", 320);
        adHeight = bundle.getInt("height", 480);
    }

    /**
     * Called on every gesture detection; the earlier receiver is unregistered before it is
     * replaced.
     */
    private void registerIssueListener(){
        if( issueUploadReceiver != null ){
            issueUploadReceiver.unregister(issueUploadReceiver);
        }

        RFMIssueUploadListener rfmIssuereportListener = new RFMIssueUploadListener() {

            @Override
            public void onIssueUploadStarted() {
                // The context is cast to Activity, so these callbacks assume an activity context;
                // nothing is shown or changed for an activity that is finishing.
                if( ! ((Activity)context).isFinishing() ){
                    issueReportDialog = new AdIssueReportProgressDialog(context, AdIssueReportProgressDialog.PROGRESS_TYPE);
                    issueReportDialog.setTitleText("Reporting Creative");
                    issueReportDialog.show();
                }
            }

            @Override
            public void onIssueUploadSuccess() {
                if( ! ((Activity)context).isFinishing() ){
                    // The dialog created in onIssueUploadStarted becomes dismissable, by back
                    // press or by touching outside, only once the upload has ended.
                    issueReportDialog.setCancelable( true );
                    issueReportDialog.setCanceledOnTouchOutside( true );
                    issueReportDialog.setTitleText("Report Sent").changeAlertType(AdIssueReportProgressDialog.SUCCESS_TYPE);
                }
            }

            @Override
            public void onIssueUploadFailed() {
                if( ! ((Activity)context).isFinishing() ){
                    issueReportDialog.setCancelable( true );
                    issueReportDialog.setCanceledOnTouchOutside( true );
                    issueReportDialog
                            .setTitleText("Report Failed")
                            .changeAlertType(AdIssueReportProgressDialog.ERROR_TYPE);
                }
            }

        };
        issueUploadReceiver = new RFMIssueUploadProgressBroadcastReceiver(rfmIssuereportListener, issueBroadcastId);
        issueUploadReceiver.register(issueUploadReceiver, context);
    }

    @Override
    public void onAdLoaded() {
        // With displayOnLoad set, a finished load is reported as a display; otherwise it is
        // reported as finished loading.
        if (displayOnLoad) {
            BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_displayed_ad");
        } else {
            BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_finish_loading_ad");
        }
    }

    /**
     * The error text is not forwarded; receivers only learn that loading failed.
     */
    public void onAdLoadFailed(String error) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
    }

    @Override
    public void onFullScreenAdWillDisplay(boolean canGoBack) {

    }

    @Override
    public void onFullScreenAdDisplayed(boolean canGoBack) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_present_full_screen_ad");
    }

    @Override
    public void onFullScreenAdWillDismiss(boolean clicked) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_will_dismiss_full_screen_ad");
    }

    @Override
    public void onFullScreenAdDismissed(boolean clicked) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_full_screen_ad");
    }

    @Override
    public void onInterstitialAdWillDismiss() {

    }

    @Override
    public void onInterstitialAdDismissed() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_interstitial_ad");
        // Closing the interstitial also finishes the hosting activity. If the context is not an
        // activity, the cast throws, and the exception is caught and printed only when debug
        // logging is on.
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBrowserIntentDismissed() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_browser_dismissed");
    }

    @Override
    public void onBrowserIntentDisplay() {
        // Opening the browser is reported with the same event as a full-screen ad being presented.
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_present_full_screen_ad");
    }

    @Override
    public void onAdResized(int width, int height) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_resized");
    }

    @Override
    public void onResizedAdDismissed() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_resized_ad_dismissed");
    }

    @Override
    public void onAdResizeFailed(String message) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_resized_ad_failed");
    }

    @Override
    public void storeImageToGalleryStatus(boolean success, String message) {
        // Only the event is broadcast; the success flag and the message text are not sent.
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_response_message");
    }

    @Override
    public void onAdTouched() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_ad_touched");
    }

    @Override
    public void onGestureDetected() {
        // The receiver is set up before the broadcast goes out, so a listener for upload progress
        // exists before receivers hear of the gesture.
        registerIssueListener();
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_gesture_detected");
    }

    @Override
    public void onAutoRedirectBlocked(String gestureUrl) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_auto_redirect_blocked");
    }

    @Override
    public boolean allowBackPress() {
        // MRAID ads never block the back key.
        return true;
    }

}
