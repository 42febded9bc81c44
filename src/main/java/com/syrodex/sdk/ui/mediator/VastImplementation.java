/*
 * Plays a linear VAST creative described by an RFMVastInfo taken from a Bundle, and reports its
 * playback to tracking servers and broadcast receivers. createAdView builds a
 * VASTLinearCreativeView, attaches a listener and adds the view to creativeViews. load then hands
 * every view the VAST info, and show tells each view to display. The listener turns each playback
 * event into fetches of the matching tracking URLs on a shared executor and into broadcasts tagged
 * with broadcastId. destroy resets the views and cancels the most recent tracking request.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.sdk.vast.elements.ClickTracking;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.Tracking;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Implementation that renders VAST creative
 */
public class VastImplementation implements AdImplementation {


    /**
     * Defaults to -1 when the bundle lacks "broadcastid"; every broadcast from this class uses it.
     */
    private long broadcastId = -1;
    private RFMVastInfo vastInfo;
    private VASTLinearCreativeView linearCreativeView;
    private Context context;
    private AdState.AdStateRO adState;
    /**
     * createLinearView is the only place views are added, and each createAdView call adds another,
     * so load and show reach every view created so far.
     */
    private List<VASTCreativeView> creativeViews = new ArrayList<>(3);
    /**
     * Holds only the most recently submitted tracking request; each fireTrackingUrl call
     * overwrites it, so resetCreativeViews can cancel only that one.
     */
    private Future pendingRequest = null;
    private final String logTag = VastImplementation.class.getSimpleName();

    /**
     * Constructs VAST implementation instance
     * @param context - Context of current activity or application
     * @param adState - Read only AdState Object which represents current state of Ad
     * @param extras - {@link Bundle} containing information to render creative
     */
    public VastImplementation(@NonNull Context context,
                              @NonNull AdState.AdStateRO adState,
                              @NonNull Bundle extras) {
        this.context = context;
        this.adState = adState;
        broadcastId = extras.getLong("broadcastid", -1);
        // parseVastInfo also assigns the field itself; this line stores the same object or, when
        // none was found, an empty RFMVastInfo.
        vastInfo = parseVastInfo(extras);
    }

    @Override
    public View createAdView() {
        // Returns the view just built; views from earlier calls stay in creativeViews.
        createLinearView();
        return linearCreativeView;
    }

    private void createLinearView() {
        linearCreativeView = new VASTLinearCreativeView(context, null, null, adState);
        // The listener is attached before the view joins creativeViews, so events raised once load
        // starts already reach tracking and broadcasts.
        registerCreativeListener();
        if (linearCreativeView != null) {
            linearCreativeView.setVisibility(View.VISIBLE);
        }
        creativeViews.add(linearCreativeView);
    }

    @Override
    public void load() {
        // Needs createAdView first; when no views have been created, load and show do nothing.
        for (VASTCreativeView creativeView : creativeViews) {
            creativeView.loadAdContent(vastInfo);
        }
    }

    @Override
    public void show() {
        for (VASTCreativeView creativeView : creativeViews) {
            creativeView.displayCreative();
        }
    }

    @Override
    public void destroy() {
        resetCreativeViews();
        // Once this is cleared, allowBackPress always returns true; the view itself stays in
        // creativeViews.
        if (linearCreativeView != null) {
            linearCreativeView = null;
        }
    }


    /**
     * Resets every non-null view in creativeViews, then cancels the pending tracking request.
     */
    void resetCreativeViews() {
        for (VASTCreativeView creativeView : creativeViews) {
            if (creativeView != null) {
                creativeView.resetAdView();
            }
        }

        try {
            if (pendingRequest != null) {
                // cancel(true) interrupts the request if it is already running; any exception is
                // swallowed and printed only in debug mode.
                pendingRequest.cancel(true);
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    private RFMVastInfo parseVastInfo(Bundle bundle) {

        if (bundle != null) {
            Serializable infoObject = bundle.getSerializable("RFMVastInfo");
            if (infoObject != null && infoObject instanceof RFMVastInfo) {
                vastInfo = (RFMVastInfo) infoObject;
                return vastInfo;
            }
        }
        // A missing or wrongly typed entry yields an empty info rather than null, and the event
        // handlers still check for missing VAST XML.
        return new RFMVastInfo();
    }

    private void registerCreativeListener() {
        if (linearCreativeView != null) {
            linearCreativeView.setVASTCreativeViewListener(new VASTCreativeView.VASTCreativeViewListener() {

                @Override
                public void onAdLoaded() {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_finish_loading_ad");
                }

                @Override
                public void onAdLoadFailed(String error, boolean createNewViews) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
                }

                @Override
                public void onAdFailedToDisplay(String error, boolean createNewViews) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_failed_to_display_ad");
                }

                @Override
                public void onCreativeViewEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onCreativeViewEvent triggered");
                    }
                    fireTrackingEvent("creativeView");
                }

                @Override
                public void onImpressionEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onImpressionEvent triggered");
                    }

                    // Without parsed VAST XML there are no impression URLs, so the event is
                    // dropped.
                    if (vastInfo == null || vastInfo.getVASTXMLInfo() == null) {
                        return;
                    }

                    VASTXMLInfo vastXMLInfo = vastInfo.getVASTXMLInfo();

                    // Every impression URL is fired, each as its own executor task.
                    for (Impression impression : vastXMLInfo.getImpressions()) {
                        fireTrackingUrl(impression.getImpressionUrl());
                    }
                }

                @Override
                public void onStartEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onStartEvent triggered");
                    }
                    fireTrackingEvent("start");
                    // Tracking is fired before the start broadcast.
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_started");

                }

                @Override
                public void onFirstQuartileEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onFirstQuartileEvent triggered");
                    }
                    fireTrackingEvent("firstQuartile");
                }


                @Override
                public void onMidpointEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onMidpointEvent triggered");
                    }
                    fireTrackingEvent("midpoint");
                }


                @Override
                public void onThirdQuartileEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adEvent", "VAST onThirdQuartileEvent triggered");
                    }
                    fireTrackingEvent("thirdQuartile");
                }

                @Override
                public void onCompleteEvent(boolean fullScreen) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "adRequestStatus", "VAST onCompleteEvent triggered");
                    }
                    fireTrackingEvent("complete");
                    // on_video_ad_complete goes out only for full-screen playback, while
                    // on_mediator_did_displayed_ad is sent on every completion, so the displayed
                    // event follows the end of the video rather than its start.
                    if (fullScreen) {
                        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_complete");
                    }
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_displayed_ad");
                }

                @Override
                public void onPauseEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onPauseEvent triggered");
                    }
                    fireTrackingEvent("pause");
                }

                @Override
                public void onResumeEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onResumeEvent triggered");
                    }
                    fireTrackingEvent("resume");
                }

                @Override
                public void onExpandEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onExpandEvent triggered");
                    }
                    fireTrackingEvent("expand");
                }

                @Override
                public void onCollapseEvent() {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onCollapseEvent triggered");
                    }
                    fireTrackingEvent("collapse");
                }

                @Override
                public void onVideoClickEvent() {

                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onVideoClickEvent triggered");
                    }

                    if (vastInfo == null || vastInfo.getVASTXMLInfo() == null) {
                        return;
                    }

                    VASTXMLInfo vastXMLInfo = vastInfo.getVASTXMLInfo();
                    String clickUrl = null;

                    // The click tracking URLs of every VideoClicks entry are fired, while the
                    // click-through used is the last non-empty one. For entries whose
                    // click-throughs are A, empty and B, B is opened.
                    for (VideoClicks videoClick : vastXMLInfo.getVideoClicks()) {
                        for (ClickTracking clickTracking : videoClick.getClickTrackingList()) {
                            fireTrackingUrl(clickTracking.getClickTrackingUrl());
                        }

                        String clickThroughUrl = videoClick.getClickThroughUrl();
                        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
                            clickUrl = clickThroughUrl;
                        }
                    }

                    if (clickUrl != null && !clickUrl.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                        // The new-task flag is required when starting an activity from a context
                        // that is not an activity, such as the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // A failed launch, for example when no app handles the URL, is only
                            // logged; the click tracking already sent stands.
                            Logger.error(logTag, "error", "Failed to launch browser from vast ad" + e.getLocalizedMessage());
                        }

                    }

                }

                @Override
                public void onInterstitialAdWillDismiss() {

                }

                @Override
                public void onInterstitialAdDismissed() {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_interstitial_ad");
                    // Closing the interstitial finishes the hosting activity; if the context is
                    // not an activity, the cast throws and the exception is caught.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        if (Logger.isDebugEnabled()) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Looks the event name up in each TrackingEvents group. For "midpoint", every group with a
     * midpoint entry fires its URL and groups without one are skipped.
     */
    private void fireTrackingEvent(@NonNull String eventId) {

        if (vastInfo == null || vastInfo.getVASTXMLInfo() == null) {
            return;
        }

        VASTXMLInfo vastXMLInfo = vastInfo.getVASTXMLInfo();

        for (TrackingEvents trackingEvents : vastXMLInfo.getTrackingEvents()) {
            Tracking tracking = trackingEvents.getTrackingMapByType(eventId);
            if (tracking != null) {
                fireTrackingUrl(tracking.getTrackingUrl());
            }
        }

    }

    @SuppressLint("NewApi")
    private void fireTrackingUrl(String url) {

        if (Logger.isVerboseEnabled()) {
            Logger.verbose(logTag, "adTracking", "Fire tracking URL" + url);
        }

        FetchUrlTask task = new FetchUrlTask(url);

        try {
            // Each URL is fetched as a separate task on the shared executor; a failed submit is
            // logged and that URL is not fetched.
            pendingRequest = ExecutorHolder.getInstance().getExecutor().submit(task);
        } catch (Exception ex) {
            Logger.error(logTag, "adTracking", "Failed to firing tracking URLs" + ex.getMessage() + ex.getCause());
        }
    }

    /**
     * The message is not forwarded; receivers only see the failure event.
     */
    void notifyLoadFailed(final String message) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
    }

    @Override
    public boolean allowBackPress() {
        // Back is allowed when there is no view or when the view reports that the video can be
        // closed.
        return linearCreativeView == null || linearCreativeView.canCloseVideo();
    }
}
