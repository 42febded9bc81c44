package com.syrodex.sdk.epvast;

import android.content.Context;

import com.syrodex.sdk.EPRFMAd;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMError;
import com.syrodex.sdk.epvast.player.EPContentProgressProvider;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

/**
 * Loads VAST ads for the publisher's own player. requestAd asks the server for an ad for a position
 * of the content (pre-roll first); the listener hears when one is ready, and startAd plays it in the
 * display container. While the content plays, the mid-rolls at the given content seconds are
 * requested as their time comes. Must be created and used on the main thread of an Activity.
 */
public class EPRFMAdsLoader {
    /** What the loader tells the publisher. */
    public interface LoaderListener {
        void onAdError(RFMError error);

        /** An ad is ready: startAd plays it. */
        void onAdReady();

        /** An ad started: the content should pause. */
        void onAdStarted();

        /** The ad ended (played, skipped or closed): the content goes on. */
        void onAdEnded();
    }

    private final EPRFMAd ad;
    private final EPRFMAdDisplayContainer container;
    private final EPContentProgressProvider contentProgress;
    /**
     * Sorted by content second. Duplicate seconds collapse to one entry. The map is handed to the
     * response handler and shared with it.
     */
    private final TreeMap<Integer, Boolean> midRolls = new TreeMap<Integer, Boolean>();
    private final VastResponseHandler responseHandler;
    private LoaderListener listener;

    /** midRollSeconds are the content positions (whole seconds) where mid-roll ads go. */
    public EPRFMAdsLoader(Context activity, EPRFMAd ad, EPRFMAdDisplayContainer container,
                          EPContentProgressProvider contentProgress, int... midRollSeconds) {
        this.ad = ad;
        this.container = container;
        this.contentProgress = contentProgress;
        // Each mid-roll starts with false.
        for (int second : midRollSeconds) midRolls.put(second, false);
        responseHandler = new VastResponseHandler(activity);
    }

    public void setLoaderListener(LoaderListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad for this position of the content. */
    public void requestAd(RFMAdRequest.VastAdPosition position) {
        // The container, progress, loader and mid-roll map are handed over again on each request.
        responseHandler.initManager(container, contentProgress, this, midRolls);
        // The handler holds the listener only weakly, so the publisher must keep it alive. A
        // listener set after this call is not seen by this request.
        responseHandler.requestAd(position, new WeakReference<LoaderListener>(listener), ad);
    }

    /** Plays the ready ad. */
    public void startAd() {
        responseHandler.startVastAd();
    }

    public void pauseAd() {
        responseHandler.pause();
    }

    public void resumeAd() {
        responseHandler.resume();
    }

    /** Stops watching the content and drops a pending download. */
    public void release() {
        responseHandler.release();
    }

    /**
     * Unlike the request path, these use the listener set now.
     */
    void onAdStarted() {
        if (listener != null) listener.onAdStarted();
    }

    void onAdEnded() {
        if (listener != null) listener.onAdEnded();
    }

    // the publisher paused or resumed the ad itself: nothing to tell it
    void onAdPaused() {
    }

    void onAdResumed() {
    }
}
