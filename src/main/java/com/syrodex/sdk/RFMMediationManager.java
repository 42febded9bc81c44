/*
 * processResponse starts a run over the parsed ad list. It arms the response timer with the first
 * ad's responseTimeout and calls loadNextAd, which skips unusable entries, picks a mediator by
 * creative api, arms the per-ad timer and starts the load. The mediator reports back through the
 * RFMMediatorListener callbacks. A load success stops both timers and sets READY_TO_DISPLAY; a
 * failure or a per-ad timeout fires the fail tracking URL and moves to the next entry. loadState
 * makes only the first outcome of a run count, and failOnTimeout ends the run as failed.
 */
package com.syrodex.sdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.FetchUrlTask;
import com.syrodex.cache.Logger;
import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Drives one banner or interstitial request through the server's list of ads: each ad goes to the
 * mediator of its creative api until one loads, the list runs out or the response timer fires; the
 * mediator's events become AdState changes and calls of the RFMAdViewListener. Two timers run, one
 * per ad and one for the whole list.
 */
public class RFMMediationManager implements AdUIManager, RFMBaseMediator.RFMMediatorListener {
    private static final String TAG = "RFMMediationManager";

    private final RFMAdHandler adHandler;
    private RFMAdViewListener listener;
    private final String serverName;
    /**
     * Set only for rewarded interstitials; it receives video start and video completion with the
     * ad's reward.
     */
    private RFMInterstitialAd.InterstitialCompleteListener videoCallback;

    /** 0 loading, 1 loaded, 2 cancelled or reset: late callbacks of a superseded mediator are dropped. */
    private int loadState;
    /**
     * adIndex points at the next entry to try. It is advanced before the entry is checked, so
     * while entry 0 loads it is already 1.
     */
    private List<AdResponse> adResponses;
    private int adIndex;
    private AdResponse adResponse;
    private RFMBaseMediator mediator;
    /**
     * Tracking URLs carry over between entries: an entry without them keeps the last non-null ones
     * seen.
     */
    private String trackingUrl;
    private String failTrackingUrl;
    /**
     * The last tracking fetch submitted, so resetAdViews can cancel it.
     */
    private Future trackingFuture;

    /**
     * The timers post to the main looper, so their callbacks run on the main thread whatever
     * thread posted them.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable adTimer = new Runnable() {
        @Override
        public void run() {
            onAdMediationTimeout();
        }
    };
    /**
     * The deadline for the whole list: it ends the request as failed even when entries remain.
     */
    private final Runnable responseTimer = new Runnable() {
        @Override
        public void run() {
            failOnTimeout(true);
        }
    };

    public RFMMediationManager(RFMAdHandler adHandler, RFMAdViewListener listener, String serverName) {
        this.adHandler = adHandler;
        this.listener = listener;
        this.serverName = serverName;
    }

    public void setRFMInterstitialAdOnCompleteListener(RFMInterstitialAd.InterstitialCompleteListener listener) {
        this.videoCallback = listener;
    }

    private RFMAdView view() {
        return adHandler.getView();
    }

    // AdUIManager

    @Override
    public void processResponse(String response, List<AdResponse> responses) {
        // The run state is reset first, so a new response never continues from an old index or an
        // old loadState.
        adResponses = responses;
        adIndex = 0;
        loadState = 0;
        if (adResponses != null && adResponses.size() > 0) {
            // Only the first ad's responseTimeout bounds the whole list. With the default 30000,
            // the run fails after 30000 ms unless an ad has loaded by then.
            timerHandler.postDelayed(responseTimer, adResponses.get(0).getResponseTimeout());
            loadNextAd();
        } else {
            if (Logger.isInfoEnabled()) Logger.info(TAG, "adRequestStatus", "No ads in the server's response");
            // A null or empty list fails at once, and failOnTimeout also resets the views.
            failOnTimeout(true);
        }
    }

    @Override
    public boolean displayAd() {
        // Showing needs a mediator whose load finished (loadState 1) and the handler in
        // READY_TO_DISPLAY. Otherwise the method returns false without touching the mediator.
        if (mediator == null || loadState != 1 || !adHandler.getAdStateRO().isAdReadyToDisplay()) return false;
        return mediator.displayCreative();
    }

    @Override
    public synchronized void resetAdViews() {
        // The timers are removed first so neither can fire into the torn-down run. loadState 2
        // then makes late mediator callbacks return early.
        cancelTimers();
        loadState = 2;
        if (mediator != null) {
            mediator.resetMediatorAdView();
            mediator = null;
        }
        if (trackingFuture != null) trackingFuture.cancel(true);
        adResponse = null;
        adHandler.setInitState(TAG);
    }

    @Override
    public void activityAdPositionChanged(Rect rect) {
        if (mediator != null) mediator.activityAdPositionChanged(rect);
    }

    @Override
    public RFMAdHandler getAdHandler() {
        return adHandler;
    }

    // the ad list

    private boolean hasMoreAds() {
        return adResponses != null && adIndex < adResponses.size();
    }

    /**
     * Recursive: each skipped entry calls loadNextAd again, so a list of n unusable entries
     * reaches failOnTimeout after n + 1 calls.
     */
    private void loadNextAd() {
        if (!hasMoreAds()) {
            failOnTimeout(true);
            return;
        }
        loadState = 0;
        adResponse = adResponses.get(adIndex++);
        // An entry is skipped when rspValid is "false", its status is not exactly "ok", or it
        // lacks a creative api or a creative. A status of "OK" in upper case is skipped, because
        // equals is case-sensitive.
        if ("false".equals(adResponse.getRspValid()) || !"ok".equals(adResponse.getStatus())
                || adResponse.getCreativeApi() == null || adResponse.getCreativeCode() == null) {
            if (Logger.isInfoEnabled()) Logger.info(TAG, "adRequestStatus", "Ad without a usable creative, status " + adResponse.getStatus());
            loadNextAd();
            return;
        }
        if (adResponse.getTrackingURL() != null) trackingUrl = adResponse.getTrackingURL();
        if (adResponse.getFailTrackingURL() != null) failTrackingUrl = adResponse.getFailTrackingURL();
        // A banner always takes the requested size. An interstitial takes it only when a width
        // above 0 was requested; otherwise it keeps the server's width and height.
        if (!adHandler.getAdRequest().isAdInterstitial() || adHandler.getAdRequest().getRFMAdWidth() > 0) {
            adResponse.setAdWidth(Integer.toString((int) adHandler.getAdRequest().getRFMAdWidth()));
            adResponse.setAdHeight(Integer.toString((int) adHandler.getAdRequest().getRFMAdHeight()));
        }
        // The previous entry's mediator is reset before a new one replaces it.
        if (mediator != null) mediator.resetMediatorAdView();
        mediator = RFMBaseMediator.getMediator(adResponse.getCreativeApi());
        // When there is no mediator for this api, the entry is skipped like an unusable one.
        if (mediator == null) {
            if (Logger.isWarnEnabled()) Logger.warn(TAG, "adRequestStatus", "No mediator for creative api " + adResponse.getCreativeApi());
            loadNextAd();
            return;
        }
        // init comes before loadAd so the mediator can call back into this manager. The per-ad
        // timer is posted before loadAd, so a load that fails during the call still finds the
        // timer to remove.
        mediator.init(this, adHandler);
        adHandler.setExpiry(adResponse.getCacheExpiry());
        timerHandler.postDelayed(adTimer, adResponse.getAdTimeout());
        mediator.loadAd(adResponse);
        // Forensics settings come from the entry now loading, so each entry overrides the previous
        // entry's settings.
        applyForensicsSettings(adResponse);
        if (adHandler.isAdIssueReportEnabled() || adHandler.isAdIssueAutoRedirectReportEnabled()) {
            // what a report of this ad tells: the request and the ad's answer
            adHandler.collectAdIssueData(adHandler.getAdRequest(), adResponse);
        }
    }

    private void applyForensicsSettings(AdResponse response) {
        // The forensic server is set only when either feature is on. Both flags are applied every
        // time, so an entry without forensics turns both off.
        if (response.getForensics() || response.getForensicsAutoRedirectBlocked()) {
            adHandler.setForensicServerUrl(response.getForensicsServer());
        }
        adHandler.enableAdIssueReport(response.getForensics());
        adHandler.setAdIssueAutoRedirectReportEnabled(response.getForensicsAutoRedirectBlocked());
    }

    private void onAdMediationTimeout() {
        // A timer that fires after a load has finished, or after the run has ended, does nothing.
        if (loadState != 0) return;
        // A timed-out entry counts as a failure: its fail tracking URL fires before the next entry
        // is tried.
        fireFailTrackingUrl();
        if (hasMoreAds()) loadNextAd();
        else failOnTimeout(true);
    }

    /** Ends the request as failed unless an ad has loaded. */
    private synchronized void failOnTimeout(boolean createNewViews) {
        // Reached from the response timer, the empty list, the last per-ad timeout and the last
        // failed load. The timers are cancelled first in every case.
        cancelTimers();
        // A late deadline never fails an ad that has already loaded.
        if (loadState == 1) return;
        // onAdFailed is sent only when the run was still live. A run that was already reset
        // (loadState 2) ends silently, so the listener hears of a failure once.
        boolean notify = loadState != 2;
        RFMAdViewListener l = listener;
        // With createNewViews false, the mediator's view stays in place and the run is only marked
        // as over.
        if (createNewViews) resetAdViews();
        else loadState = 2;
        if (notify && l != null) l.onAdFailed(view());
    }

    private void cancelTimers() {
        timerHandler.removeCallbacks(adTimer);
        timerHandler.removeCallbacks(responseTimer);
    }

    private void fireTrackingUrl(String url) {
        try {
            // The fetch runs on the shared executor, and its Future is kept so resetAdViews can
            // cancel it. A failed submit is only logged.
            trackingFuture = ExecutorHolder.getInstance().getExecutor().submit(new FetchUrlTask(url));
        } catch (Exception e) {
            Logger.warn(TAG, "tracking", "Failed to fire " + url + ": " + e);
        }
    }

    private void fireFailTrackingUrl() {
        if (failTrackingUrl != null && failTrackingUrl.length() > 0) fireTrackingUrl(failTrackingUrl);
    }

    // the mediator's events

    @Override
    public void OnMediatorDidFinishLoadingAd(String mediatorName, Object ad) {
        // Only the first success of a live run counts. A success that arrives after a timeout has
        // moved on, or after a reset, is dropped.
        if (loadState != 0) return;
        loadState = 1;
        cancelTimers();
        AdState.AdViewState state = adHandler.getAdStateRO().getCurrentState();
        // An interstitial waits for show(). A banner displays at once, after the listener hears
        // onAdReceived. In any other current state, loadState becomes 1 but no callback follows.
        if (state == AdState.AdViewState.INTERSTITIAL_REQ) {
            adHandler.setAdViewState(AdState.AdViewState.READY_TO_DISPLAY, TAG);
            if (listener != null) listener.onAdReceived(view());
        } else if (state == AdState.AdViewState.BANNER_REQ) {
            adHandler.setAdViewState(AdState.AdViewState.READY_TO_DISPLAY, TAG);
            if (listener != null) listener.onAdReceived(view());
            mediator.displayCreative();
        }
    }

    @Override
    public void OnMediatorDidDisplayedAd(String mediatorName) {
        AdState.AdViewState state = adHandler.getAdStateRO().getCurrentState();
        // Display counts once per load. Repeated display events while in BANNER_DISP or
        // INTERSTITIAL_DISP do nothing, so the tracking URL fires only on the first one.
        if (loadState != 1 || state == AdState.AdViewState.BANNER_DISP || state == AdState.AdViewState.INTERSTITIAL_DISP) return;
        adHandler.setAdViewState(adHandler.getAdRequest().isAdInterstitial()
                ? AdState.AdViewState.INTERSTITIAL_DISP : AdState.AdViewState.BANNER_DISP, TAG);
        if (trackingUrl != null && trackingUrl.length() > 0) fireTrackingUrl(trackingUrl);
        if (listener != null) listener.didDisplayAd(view());
    }

    @Override
    public void OnMediatorDidFailToLoadAd(String code, boolean createNewViews) {
        // The per-ad timer is removed and the fail tracking URL fired before the loadState check,
        // so a late failure still reaches tracking.
        timerHandler.removeCallbacks(adTimer);
        fireFailTrackingUrl();
        if (loadState != 0) return;
        if (Logger.isInfoEnabled()) Logger.info(TAG, "adRequestStatus", "Ad failed to load: " + code);
        // A failure moves to the next entry while any remain. The last failure ends the run,
        // passing createNewViews through.
        if (hasMoreAds()) loadNextAd();
        else failOnTimeout(createNewViews);
    }

    @Override
    public void OnMediatorDidFailedToDisplayAd(String code, boolean createNewViews) {
        // A display failure is reported unless the run was already reset; createNewViews decides
        // whether the views are torn down first.
        if (loadState == 2) return;
        RFMAdViewListener l = listener;
        if (createNewViews) resetAdViews();
        if (l != null) l.didFailedToDisplayAd(view(), code);
    }

    @Override
    public void OnMediatorWillPresentFullScreenAd(boolean isVideo) {
    }

    @Override
    public void OnMediatorDidPresentFullScreenAd(boolean isVideo) {
        // A full-screen expansion from a shown banner moves the state to LANDING; dismissing it
        // moves the state back.
        if (adHandler.getAdStateRO().isAdInBannerView()) adHandler.setAdViewState(AdState.AdViewState.LANDING, TAG);
        if (listener != null) listener.onAdStateChangeEvent(view(), RFMAdViewListener.RFMAdViewEvent.FULL_SCREEN_AD_DISPLAYED);
    }

    @Override
    public void OnMediatorWillDismissFullScreenAd(boolean isVideo) {
    }

    @Override
    public void OnMediatorDidDismissFullScreenAd(boolean isVideo) {
        // isAdInLandingView also covers BROWSER, so dismissing full screen from the browser state
        // also returns to BANNER_DISP.
        if (adHandler.getAdStateRO().isAdInLandingView()) adHandler.setAdViewState(AdState.AdViewState.BANNER_DISP, TAG);
        if (listener != null) listener.onAdStateChangeEvent(view(), RFMAdViewListener.RFMAdViewEvent.FULL_SCREEN_AD_DISMISSED);
    }

    @Override
    public void OnMediatorWillDismissInterstitialAd() {
        if (listener instanceof RFMInterstitialAdViewListener) {
            ((RFMInterstitialAdViewListener) listener).onInterstitialAdWillDismiss(view());
        }
    }

    @Override
    public void OnMediatorDidDismissInterstitialAd() {
        RFMAdViewListener l = listener;
        // Dismissing an interstitial ends its run; resetAdViews runs before
        // onInterstitialAdDismissed, using the listener read beforehand.
        resetAdViews();
        if (l instanceof RFMInterstitialAdViewListener) {
            ((RFMInterstitialAdViewListener) l).onInterstitialAdDismissed(view());
        }
    }

    @Override
    public void OnMediatorResponseMessage(String responseMessage) {
        if (Logger.isInfoEnabled()) Logger.info(TAG, "adEvent", "Creative says: " + responseMessage);
    }

    @Override
    public void OnMediatorDidResized(int width, int height) {
        // A resize marks only a displayed banner as RESIZED, but the listener hears of every
        // resize.
        if (adHandler.getAdStateRO().isAdInBannerView()) adHandler.setAdViewState(AdState.AdViewState.RESIZED, TAG);
        if (listener != null) listener.onAdResized(view(), width, height);
    }

    @Override
    public void OnMediatorResizedAdDismissed() {
        // Closing a resized ad returns to BANNER_DISP only from RESIZED.
        if (adHandler.getAdStateRO().isAdResized()) adHandler.setAdViewState(AdState.AdViewState.BANNER_DISP, TAG);
    }

    @Override
    public void OnMediatorResizedAdFailed(String errorMessage) {
        if (Logger.isInfoEnabled()) Logger.info(TAG, "adEvent", "Resize failed: " + errorMessage);
    }

    @Override
    public void OnBrowserDismissed() {
        if (adHandler.getAdStateRO().getCurrentState() == AdState.AdViewState.BROWSER) {
            // Closing the browser restores the state it was opened from, through prevState:
            // BANNER_DISP then BROWSER gives back BANNER_DISP.
            adHandler.setAdViewState(adHandler.getAdStateRO().getRFMAdViewPrevState(), TAG);
        }
        adHandler.setBrowserTransition(false);
    }

    @Override
    public void OnBrowserDisplay() {
        if (adHandler.getAdStateRO().isAdInBannerView()) adHandler.setAdViewState(AdState.AdViewState.BROWSER, TAG);
    }

    @Override
    public void onAdTouched() {
        // Sets the browser transition flag, which OnBrowserDismissed clears again.
        adHandler.setBrowserTransition(true);
        if (listener != null) listener.onAdStateChangeEvent(view(), RFMAdViewListener.RFMAdViewEvent.AD_CLICKED);
    }

    @Override
    public void onGestureDetected() {
        // A gesture sends an issue report only when the current entry enabled forensics.
        if (adHandler.isAdIssueReportEnabled()) adHandler.sendAdIssueReport();
    }

    @Override
    public void onAutoRedirectBlocked(String redirectUrl) {
        // A blocked auto redirect is recorded with its URL, and reported, only when the current
        // entry enabled that report.
        if (adHandler.isAdIssueAutoRedirectReportEnabled()) {
            adHandler.collectReportData(AdIssueManager.REPORT_TYPE.AUTO_REPORTED_EVENT, redirectUrl);
            adHandler.sendAdIssueReport();
        }
    }

    @Override
    public void onVideoAdStarted() {
        if (videoCallback != null) videoCallback.onVideoStarted(adHandler.getAdRequest().getRFMAppId());
    }

    @Override
    public void onVideoAdComplete() {
        if (videoCallback != null) {
            // The reward comes from the entry that loaded. After a reset, adResponse is null and
            // the reward passed on is null.
            videoCallback.onVideoCompleted(adHandler.getAdRequest().getRFMAppId(), adResponse == null ? null : adResponse.getReward());
        }
    }
}
