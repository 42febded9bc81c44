/*
 * Tracks one ad handler's lifecycle as a current state, a previous state, a download status and an
 * interstitial flag. Every method is synchronized, so a reader on another thread never sees a
 * half-made update. Each setAdViewState call moves the current state into prevState; the
 * transition queries and browser dismissal depend on this. reset returns all four fields to their
 * starting values. AdStateRO declares read-only queries under the same names as this class's
 * getters.
 */
package com.syrodex.sdk;

import com.syrodex.cache.Logger;

/** The state of one ad handler: where its ad is now, where it was before, and its download. */
public class AdState {
    public enum AdViewState {
        INIT, BANNER_REQ, INTERSTITIAL_REQ, BANNER_DISP, INTERSTITIAL_DISP, READY_TO_DISPLAY,
        PRE_CACHE, LANDING, RESIZED, BROWSER
    }

    public enum AdDownloadStatus { DOWNLOAD_INIT, DOWNLOAD_DONE, DOWNLOAD_FAILED }

    /** The state as the views may read it. */
    public interface AdStateRO {
        AdViewState getRFMAdViewState();
        AdViewState getRFMAdViewPrevState();
        AdViewState getCurrentState();
        AdDownloadStatus getAdDownloadStatus();
        boolean isTransitionFromBrowserToLanding();
        boolean isTransitionFromBrowserToInterstitial();
        boolean isAdInLandingView();
        boolean isAdInBannerView();
        boolean isAdInInit();
        boolean isAdInWaiting();
        boolean isAdInterstitial();
        boolean isAdResized();
        boolean isAdInPreCacheState();
        boolean isAdReadyToDisplay();
    }

    private AdViewState state = AdViewState.INIT;
    /**
     * Both states start at INIT, so before any change the previous state equals the current one.
     */
    private AdViewState prevState = AdViewState.INIT;
    private AdDownloadStatus downloadStatus = AdDownloadStatus.DOWNLOAD_INIT;
    /** Whether the current request is an interstitial's, from its request until reset. */
    private boolean interstitial;

    public synchronized void reset(String op) {
        state = AdViewState.INIT;
        prevState = AdViewState.INIT;
        downloadStatus = AdDownloadStatus.DOWNLOAD_INIT;
        interstitial = false;
        if (Logger.isDebugEnabled()) Logger.debug("AdState", "state", op + ": reset");
    }

    public synchronized void setAdViewState(AdViewState newState, String op) {
        // Only a request state changes the flag. Later states such as READY_TO_DISPLAY or
        // INTERSTITIAL_DISP keep it, so isAdInterstitial still answers for the current request
        // after display.
        if (newState == AdViewState.INTERSTITIAL_REQ) interstitial = true;
        else if (newState == AdViewState.BANNER_REQ) interstitial = false;
        // The order matters: prevState takes the old value before state is overwritten. Setting
        // the same state twice leaves both equal; for example, BROWSER followed by BROWSER makes
        // prevState BROWSER.
        prevState = state;
        state = newState;
        if (Logger.isDebugEnabled()) Logger.debug("AdState", "state", op + ": " + prevState + " -> " + state);
    }

    public synchronized void setAdDownloadStatus(AdDownloadStatus status, String op) {
        downloadStatus = status;
    }

    public synchronized AdViewState getRFMAdViewState() { return state; }
    public synchronized AdViewState getRFMAdViewPrevState() { return prevState; }
    /**
     * Returns the same field as getRFMAdViewState.
     */
    public synchronized AdViewState getCurrentState() { return state; }
    public synchronized AdDownloadStatus getAdDownloadStatus() { return downloadStatus; }

    public synchronized boolean isTransitionFromBrowserToLanding() {
        // True only right after the browser closes into the landing state: previous BROWSER,
        // current LANDING. Any further state change clears it.
        return prevState == AdViewState.BROWSER && state == AdViewState.LANDING;
    }

    public synchronized boolean isTransitionFromBrowserToInterstitial() {
        return prevState == AdViewState.BROWSER && state == AdViewState.INTERSTITIAL_DISP;
    }

    /**
     * BROWSER also counts as a landing view, so an open in-ad browser answers true here.
     */
    public synchronized boolean isAdInLandingView() { return state == AdViewState.LANDING || state == AdViewState.BROWSER; }
    public synchronized boolean isAdInBannerView() { return state == AdViewState.BANNER_DISP; }
    public synchronized boolean isAdInInit() { return state == AdViewState.INIT; }

    /** Waiting for the server's answer or for the creative to load. */
    public synchronized boolean isAdInWaiting() {
        return state == AdViewState.BANNER_REQ || state == AdViewState.INTERSTITIAL_REQ;
    }

    public synchronized boolean isAdInterstitial() { return interstitial; }
    public synchronized boolean isAdResized() { return state == AdViewState.RESIZED; }
    public synchronized boolean isAdInPreCacheState() { return state == AdViewState.PRE_CACHE; }
    public synchronized boolean isAdReadyToDisplay() { return state == AdViewState.READY_TO_DISPLAY; }
}
