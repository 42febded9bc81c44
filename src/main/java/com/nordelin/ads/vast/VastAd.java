/*
 * Holds one parsed VAST InLine ad and reports its playback to the ad's tracking URLs.
 * VastRequest.parseVast fills it through the package-private setters. The player then reads the
 * media URL, texts and skip offset, and calls the event methods as playback goes on. The progress
 * events move vastEventState along VastEventState's order; impressions uses compareStateNext to
 * fire only once. The other events fire on every call. Each tracking URL is fetched with an
 * HttpGetTask given no listener. The playback state fields are serialized with the ad.
 */
package com.nordelin.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetTask;
import com.nordelin.common.Log;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One VAST ad: its media files, texts and links, and its tracking URLs, which the event methods
 * call (on the UI thread) as the playback goes on. The playback state travels with it.
 */
public class VastAd implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    /** Tracking URLs by event: the VAST events, plus "impression", "click", "inView" and "outView". */
    private final HashMap<String, ArrayList<String>> trackingUrls = new HashMap<String, ArrayList<String>>();
    private String adTitle;
    private String description;
    private String clickThrough;
    private String endCreditImageUrl;
    private String linkText;
    private boolean fullscreenEnabled;
    /**
     * This default stands for a Linear without a skipoffset: no playback time in milliseconds
     * reaches it.
     */
    private int skipOffset = Integer.MAX_VALUE;
    private String bestMediaFileNetworkUrl;
    private String bestMediaFileDiskUrl;
    /**
     * Starts at NONE; compareStateNext compares against it in the declaration order of
     * VastEventState's constants.
     */
    private VastEventState vastEventState = VastEventState.NONE;
    private boolean wasThroughSkipOffset;
    private float currentTime;

    public List<MediaFile> getMediaFiles() { return mediaFiles; }

    void addMediaFile(MediaFile mediaFile) { mediaFiles.add(mediaFile); }

    void addTrackingUrl(String event, String url) {
        // The list is created on an event's first URL; later URLs, duplicates included, are
        // appended, and each one is fetched.
        ArrayList<String> urls = trackingUrls.get(event);
        if (urls == null) {
            urls = new ArrayList<String>();
            trackingUrls.put(event, urls);
        }
        urls.add(url);
    }

    public String getAdTitle() { return adTitle; }

    void setAdTitle(String adTitle) { this.adTitle = adTitle; }

    public String getDescription() { return description; }

    void setDescription(String description) { this.description = description; }

    public String getClickThrough() { return clickThrough; }

    void setClickThrough(String clickThrough) { this.clickThrough = clickThrough; }

    public String getEndCreditImageUrl() { return endCreditImageUrl; }

    void setEndCreditImageUrl(String endCreditImageUrl) { this.endCreditImageUrl = endCreditImageUrl; }

    public String getLinkText() { return linkText; }

    void setLinkText(String linkText) { this.linkText = linkText; }

    public boolean isFullscreenEnabled() { return fullscreenEnabled; }

    void setFullscreenEnabled(boolean fullscreenEnabled) { this.fullscreenEnabled = fullscreenEnabled; }

    /**
     * Milliseconds of playback after which the ad may be closed; without a skipoffset only the end.
     */
    public int getSkipOffset() { return skipOffset; }

    void setSkipOffset(int skipOffset) { this.skipOffset = skipOffset; }

    public String getBestMediaFileNetworkUrl() { return bestMediaFileNetworkUrl; }

    public void setBestMediaFileNetworkUrl(String url) { this.bestMediaFileNetworkUrl = url; }

    public void setBestMediaFileDiskUrl(String url) { this.bestMediaFileDiskUrl = url; }

    /**
     * The cached copy when there is one, else the network URL.
     */
    public String getBestMediaFileUrl() {
        // Once a disk URL is set it wins; with neither URL set the result is null.
        return bestMediaFileDiskUrl != null ? bestMediaFileDiskUrl : bestMediaFileNetworkUrl;
    }

    public void setVastEventState(VastEventState vastEventState) { this.vastEventState = vastEventState; }

    /**
     * True while state has not been reached yet.
     */
    public boolean compareStateNext(VastEventState state) {
        // Example: with the state at START, compareStateNext(MIDPOINT) is true and
        // compareStateNext(START) is false.
        return vastEventState.compareTo(state) < 0;
    }

    public boolean wasThroughSkipOffset() { return wasThroughSkipOffset; }

    public void setWasThroughSkipOffset(boolean wasThroughSkipOffset) { this.wasThroughSkipOffset = wasThroughSkipOffset; }

    public float getCurrentTime() { return currentTime; }

    public void setCurrentTime(float currentTime) { this.currentTime = currentTime; }

    // Tracking

    /** The impression is counted once: a replay goes back to IMPRESSION, not before it. */
    public void impressions() {
        // From NONE this fires the impression URLs and moves to IMPRESSION; at IMPRESSION or later
        // it does nothing.
        if (compareStateNext(VastEventState.IMPRESSION)) {
            track("impression");
            vastEventState = VastEventState.IMPRESSION;
        }
    }

    /**
     * Unlike impressions, these have no guard. Each call fires the event's URLs and sets the
     * state, even moving it back.
     */
    public void start() { advance("start", VastEventState.START); }

    public void firstQuartile() { advance("firstQuartile", VastEventState.FIRST_QUARTILE); }

    public void midpoint() { advance("midpoint", VastEventState.MIDPOINT); }

    public void thirdQuartile() { advance("thirdQuartile", VastEventState.THIRD_QUARTILE); }

    public void complete() { advance("complete", VastEventState.COMPLETE); }

    public void pause() { track("pause"); }

    public void resume() { track("resume"); }

    public void mute() { track("mute"); }

    public void unmute() { track("unmute"); }

    public void rewind() { track("rewind"); }

    public void fullscreen() { track("fullscreen"); }

    public void inView() { track("inView"); }

    public void outView() { track("outView"); }

    /**
     * Reports the click and opens the click-through URL in the browser.
     */
    public void clickThrough(Context context) {
        // Without a click-through URL, neither the click tracking nor the browser is triggered.
        if (clickThrough == null) {
            return;
        }
        track("click");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void advance(String event, VastEventState state) {
        track(event);
        vastEventState = state;
    }

    private void track(String event) {
        ArrayList<String> urls = trackingUrls.get(event);
        // An event the ad has no URLs for is skipped without a log.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            try {
                // No listener is given, so nothing here sees the answer. A malformed URL is
                // logged, and the loop goes on with the rest.
                AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), new URL(url));
            } catch (MalformedURLException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
    }
}
