/*
 * A RelativeLayout that hosts a native VAST video player, loads its creative from an RFMVastInfo
 * read out of a Bundle, and reports load, click and completion results to a LoadVideoListener.
 * loadVideo runs the whole sequence: createAdView builds the player and attaches a creative
 * listener, layoutVideoView adds the player to this layout, then load and show pass over every
 * collected creative view. Playback callbacks from the player reach an anonymous listener, which
 * turns each one into a VAST tracking event name and submits the matching tracking URLs to a
 * shared executor. destroy tears down the player, drops the listener and context, and cancels the
 * latest tracking request.
 */
package com.syrodex.sdk.vast.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.VisibilityTracker;
import com.syrodex.sdk.ui.mediator.AdImplementation;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.elements.ClickTracking;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.Tracking;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class RFMNativeMediaView extends RelativeLayout implements VisibilityTracker.VisibilityListener, AdImplementation {

    private final String logTag = "NativeMediaView";
    /**
     * Receives load, click and completion results; it may be null, so every callback checks it
     * before use.
     */
    private LoadVideoListener loadVideoListener;
    /**
     * Used to build the player and, on dismiss or collapse, cast to an Activity and finished;
     * destroy sets it to null.
     */
    private Context context;
    private RFMNativeVideoPlayer player;
    /**
     * createAdView appends to this list, so each loadVideo call adds one more entry that load and
     * show will visit.
     */
    private List<VASTCreativeView> creativeViews = new ArrayList<VASTCreativeView>(3);
    /**
     * Holds only the most recently submitted tracking request; each fireTrackingUrl call
     * overwrites it, so releaseAdViews can cancel only that one.
     */
    private Future trackingFuture = null;
    /**
     * Stays null when the view is built without extras; the tracking, impression and click
     * handlers then do nothing.
     */
    private RFMVastInfo vastInfo;
    private boolean loaded = false;

    public interface LoadVideoListener {
        void onVideoAdLoadFailure(String errorReason);
        void onVideoAdLoadSuccess();
        void onVideoClicked();
        void onVideoCompleted();
    }

    public RFMNativeMediaView(@NonNull Context context){
        this(context, null);
    }

    public RFMNativeMediaView(@NonNull Context context, AttributeSet attributeSet) {
        this(context, attributeSet, null);
    }

    /**
     * The extras Bundle is expected to carry a serialized RFMVastInfo under the key "RFMVastInfo".
     */
    public RFMNativeMediaView(@NonNull Context context,AttributeSet attributeSet, Bundle extras){
        super(context,attributeSet);
        this.context = context;
        if (extras != null) {
            // readVastInfo assigns the field itself when it finds a stored object; otherwise the
            // fresh empty RFMVastInfo it returns is stored here.
            vastInfo = readVastInfo(extras);
        }
    }

    public void setLoadVideoListener (LoadVideoListener loadVideoListener) {
        this.loadVideoListener = loadVideoListener;
    }

    /**
     * createAdView must come first because layoutVideoView dereferences player, and load runs
     * before show so content is handed over before display; a second call adds a second player to
     * both the layout and the list.
     */
    public void loadVideo(int width, int height) {
        //1. create Ad views
        createAdView();

        //2. Layout the video player view
        layoutVideoView(width, height);

        // Load
        load();

        // Show
        show();
    }

    protected void layoutVideoView(int width, int height) {
        LayoutParams videoplayerFrameLayoutParams = new LayoutParams(width, height);
        setBackgroundColor(Color.TRANSPARENT);
        videoplayerFrameLayoutParams.addRule(RelativeLayout.END_OF);
        player.setLayoutParams(videoplayerFrameLayoutParams);
        addView(player, videoplayerFrameLayoutParams);
        player.setVisibility(VISIBLE);
    }

    @Override
    public void load () {
        for (VASTCreativeView creativeView : creativeViews) {
            creativeView.loadAdContent(vastInfo);
        }
    }

    @Override
    public void show () {
        for(VASTCreativeView creativeView : creativeViews)
            creativeView.displayCreative();
    }

    /**
     * Forwards visibility from the tracker to the player; it is ignored before createAdView and
     * after destroy, when player is null.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (player != null) {
            player.updateVisibility(isVisible);
        }
    }

    @Override
    public boolean allowBackPress() {
        return true;
    }

    /**
     * Creates a new player on every call and attaches the listener before adding it, so callbacks
     * are routed from the start.
     */
    @Override
    public View createAdView(){
        player = new RFMNativeVideoPlayer(context, null, null);
        attachCreativeListener();
        creativeViews.add(player);
        return player;
    }

    public void setAutoplay(boolean autoPlay) {
        if (player != null) {
            player.setAutoplay(autoPlay);
        }
    }

    @Override
    public void destroy() {
        // The player is destroyed and nulled first, so later visibility or autoplay calls become
        // no-ops.
        if (player != null) {
            player.destroy();
            player = null;
        }

        loadVideoListener = null;
        releaseAdViews();
        // After this, a dismiss or collapse callback calls finish on null inside its try block,
        // and the exception is only printed in debug mode.
        context = null;
    }

    // Resets the creative views and cancels the pending tracking request
    void releaseAdViews() {
        for (VASTCreativeView creativeView : creativeViews) {
            if (creativeView != null) {
                creativeView.resetAdView();
            }
        }

        try {
            if (trackingFuture != null) {
                // cancel(true) may interrupt the request if it is already running; failures here
                // are swallowed and printed only in debug mode.
                trackingFuture.cancel(true);
            }
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    private RFMVastInfo readVastInfo(Bundle extras) {
        if (extras != null) {
            Serializable savedVASTObject = extras.getSerializable("RFMVastInfo");
            // The instanceof check also rejects null and any object of another type, which leads
            // to the empty fallback.
            if (savedVASTObject != null && savedVASTObject instanceof RFMVastInfo) {
                vastInfo = (RFMVastInfo) savedVASTObject;
                return vastInfo;
            }
        }

        return new RFMVastInfo();
    }

    /**
     * Maps each player callback to a VAST event name for fireTrackingEvents; when player is null,
     * no listener is attached and no events are tracked.
     */
    private void attachCreativeListener() {
        if (player != null) {
            player.setVASTCreativeViewListener(new VASTCreativeView.VASTCreativeViewListener() {
                @Override
                public void onAdLoaded() {
                    Logger.info(logTag, "native", "Loaded Native Video Ad");
                    if (loadVideoListener != null) {
                        loadVideoListener.onVideoAdLoadSuccess();
                    }
                }

                @Override
                public void onAdLoadFailed(String reason, boolean createNewViews) {
                    Logger.info(logTag, "native", "Failed to load Native Video Ad");
                    if (loadVideoListener != null) {
                        loadVideoListener.onVideoAdLoadFailure(reason);
                    }
                }

                @Override
                public void onAdFailedToDisplay(String reason, boolean createNewViews) {
                    Logger.info(logTag, "native", "Failed to display Native Video Ad");
                    if (loadVideoListener != null) {
                        loadVideoListener.onVideoAdLoadFailure(reason);
                    }
                }

                @Override
                public void onInterstitialAdWillDismiss() {
                    // Do nothing
                }

                @Override
                public void onInterstitialAdDismissed() {
                    // If context is not an Activity, the cast throws ClassCastException, which is
                    // caught so the callback never propagates an error.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception ex) {
                        if (Logger.isDebugEnabled()) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCreativeViewEvent() {
                    if (Logger.isDebugEnabled())
                        Logger.debug(logTag, "adEvent", "VAST onCreativeViewEvent triggered");

                    fireTrackingEvents("creativeView");
                }

                @Override
                public void onImpressionEvent() {
                    if (Logger.isInfoEnabled())
                        Logger.info(logTag, "adEvent", "VAST onImpressionEvent triggered");

                    // Impressions are fired from the impression list, not through
                    // fireTrackingEvents, so every impression URL is submitted once per call.
                    if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        for (Impression impression : vastInfo.getVASTXMLInfo().getImpressions()) {
                            fireTrackingUrl(impression.getImpressionUrl());
                        }
                    }
                }

                @Override
                public void onStartEvent() {
                    if (Logger.isInfoEnabled())
                        Logger.info(logTag, "adEvent", "VAST onStartEvent triggered");

                    fireTrackingEvents("start");
                }

                @Override
                public void onFirstQuartileEvent() {
                    if (Logger.isInfoEnabled())
                        Logger.info(logTag, "adEvent", "VAST onFirstQuartileEvent triggered");

                    fireTrackingEvents("firstQuartile");
                }

                @Override
                public void onMidpointEvent() {
                    if (Logger.isInfoEnabled())
                        Logger.info(logTag, "adEvent", "VAST onMidpointEvent triggered");

                    fireTrackingEvents("midpoint");
                }

                @Override
                public void onThirdQuartileEvent() {
                    if (Logger.isInfoEnabled())
                        Logger.info(logTag, "adEvent", "VAST onThirdQuartileEvent triggered");

                    fireTrackingEvents("thirdQuartile");
                }

                @Override
                public void onCompleteEvent(boolean fullScreen) {
                    if (Logger.isInfoEnabled()) {
                        Logger.info(logTag, "adRequestStatus", "VAST onCompleteEvent triggered");
                    }

                    // The host hears of completion before the "complete" tracking URLs are
                    // submitted.
                    if (loadVideoListener != null) {
                        loadVideoListener.onVideoCompleted();
                    }

                    fireTrackingEvents("complete");
                }

                @Override
                public void onPauseEvent() {
                    if (Logger.isInfoEnabled()) {
                        Logger.debug(logTag, "userinteraction", "VAST onPauseEvent triggered");
                    }

                    fireTrackingEvents("pause");
                }

                @Override
                public void onResumeEvent() {
                    if (Logger.isInfoEnabled()) {
                        Logger.info(logTag, "userinteraction", "VAST onResumeEvent triggered");
                    }

                    fireTrackingEvents("resume");
                }

                @Override
                public void onExpandEvent() {
                    if (Logger.isInfoEnabled()) {
                        Logger.info(logTag, "userinteraction", "VAST onExpandEvent triggered");
                    }

                    fireTrackingEvents("expand");
                }

                @Override
                public void onCollapseEvent() {
                    if (Logger.isInfoEnabled()) {
                        Logger.info(logTag, "userinteraction", "VAST onCollapseEvent triggered");
                    }

                    fireTrackingEvents("collapse");

                    // Collapse closes the hosting Activity only for full-screen ads; inline ads
                    // just fire the collapse tracking.
                    if (vastInfo != null && vastInfo.isfullScreen()) {
                        try {
                            ((Activity) context).finish();
                        } catch (Exception ex) {
                            if (Logger.isDebugEnabled()) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onVideoClickEvent() {
                    if (Logger.isInfoEnabled()) {
                        Logger.info(logTag, "userinteraction", "VAST onVideoClickEvent triggered");
                    }

                    if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        // Every click-tracking URL of every VideoClicks entry is submitted, then
                        // the host is told once; with no VAST XML info, neither happens.
                        for (VideoClicks videoClicks : vastInfo.getVASTXMLInfo().getVideoClicks()) {
                            for (ClickTracking clickTracking : videoClicks.getClickTrackingList()) {
                                fireTrackingUrl(clickTracking.getClickTrackingUrl());
                            }

                            String clickThroughUrl = videoClicks.getClickThroughUrl();
                            if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
                                // The click-through URL is not opened here
                            }
                        }

                        if (loadVideoListener != null) {
                            loadVideoListener.onVideoClicked();
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the named event in each TrackingEvents group: for "midpoint" with two groups that
     * both define it, two requests are submitted, and groups lacking it are skipped.
     */
    private void fireTrackingEvents(String trackingID) {
        if (vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
            for (TrackingEvents trackingEvents : vastInfo.getVASTXMLInfo().getTrackingEvents()) {
                Tracking tracking = trackingEvents.getTrackingMapByType(trackingID);
                if (tracking != null) {
                    fireTrackingUrl(tracking.getTrackingUrl());
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void fireTrackingUrl(String trackingURL) {
        if (Logger.isInfoEnabled()) {
            Logger.info(logTag, "adTracking", "Fire tracking URL" + trackingURL);
        }
        FetchUrlTask trackingURLTask = new FetchUrlTask(trackingURL);
        try {
            trackingFuture = ExecutorHolder.getInstance().getExecutor().submit(trackingURLTask);
        } catch (Exception ex) {
            Logger.error(logTag, "adTracking",
                    "Failed to firing tracking URLs" + ex.getMessage() + ex.getCause());
        }
    }
}
