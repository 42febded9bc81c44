/*
 * Plays one media file on a SurfaceView through MediaPlayer and turns the player's callbacks into
 * listener events. loadAdContent prepares the player asynchronously. Playback starts only when
 * preparation has finished and displayCreative has been called, whichever comes last, and only
 * while mayPlay allows it. A handler loop polls for quartiles while the video plays unpaused.
 * Completion reports any quartiles still missing, then complete, then shows the close button.
 * Subclasses can override mayPlay and showCloseButton, and window visibility pauses and resumes
 * the video.
 */
package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;

/**
 * Plays a VAST linear creative (its best media file) full screen and reports the VAST events:
 * impression, creative view and start as playback starts, the quartiles as it passes them,
 * complete at its end, pause and resume as the window is hidden and shown again, and a click when
 * the video is touched. After the video a close button ends the interstitial.
 */
public class VASTLinearCreativeView extends VASTCreativeView {
    private static final String LOG_TAG = "VASTLinearCreativeView";
    /**
     * This is the quartile polling interval, so a passed quartile is reported at most about a
     * quarter second late.
     */
    private static final long PROGRESS_MILLIS = 250;

    /**
     * The handler is bound to the main looper, so progress checks run on the main thread whatever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surface;
    private Button closeButton;
    private MediaPlayer player;
    private RFMVastInfo vastInfo;
    private boolean prepared;
    private boolean displayRequested;
    private boolean started;
    private boolean paused;
    private boolean completed;
    /** How many quartile events (first, midpoint, third) were reported. */
    private int quartilesReported;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            reportQuartiles();
            // The runnable reschedules itself only while the video plays. Pause, completion or
            // removeCallbacks end the loop, and startPlayback posts it again on resume.
            if (started && !completed && !paused) handler.postDelayed(this, PROGRESS_MILLIS);
        }
    };

    public VASTLinearCreativeView(Context context, AttributeSet attrs, VASTCreativeViewListener listener, AdState.AdStateRO adState) {
        super(context, attrs, listener);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        addView(surface, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the player's video output to the surface once it exists, and
                // surfaceDestroyed detaches it again.
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) player.setDisplay(null);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VASTCreativeViewListener current = VASTLinearCreativeView.this.listener;
                // Clicks before playback has started are ignored, and the listener is read at
                // click time.
                if (started && current != null) current.onVideoClickEvent();
            }
        });
    }

    @Override
    public void loadAdContent(RFMVastInfo info) {
        vastInfo = info;
        String url = info == null ? null : info.getBestMatchUriStr();
        // An info without a best-match URI fails the load at once, and no player is created.
        if (url == null || url.isEmpty()) {
            if (listener != null) listener.onAdLoadFailed("No media file to play", true);
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) listener.onAdLoaded();
                // Covers displayCreative arriving before preparation finished: the deferred start
                // happens here.
                if (displayRequested && mayPlay()) startPlayback();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    // The prepared flag tells a failure during loading apart from one during
                    // display. Returning true marks the error as handled, so MediaPlayer does not
                    // also call the completion listener.
                    if (prepared) listener.onAdFailedToDisplay("Video playback failed: " + what, true);
                    else listener.onAdLoadFailed("Video failed to load: " + what, true);
                }
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // prepareAsync returns at once, and onPrepared or onError follows later.
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "vast", "Cannot play " + url + ": " + e);
            if (listener != null) listener.onAdLoadFailed("Cannot play " + url, true);
        }
    }

    @Override
    public void displayCreative() {
        displayRequested = true;
        // When the player is not yet prepared, only the request is recorded, and onPrepared starts
        // playback.
        if (prepared && !started && mayPlay()) startPlayback();
    }

    /** Whether playback may start or go on now; a full-screen video always may. */
    protected boolean mayPlay() {
        return true;
    }

    protected void startPlayback() {
        // A completed video is not restarted, and a call while the video plays unpaused does
        // nothing.
        if (player == null || !prepared || completed) return;
        if (!started) {
            started = true;
            player.start();
            if (listener != null) {
                // Impression, creative view and start are sent only on the first start, in that
                // order.
                listener.onImpressionEvent();
                listener.onCreativeViewEvent();
                listener.onStartEvent();
            }
            handler.postDelayed(progress, PROGRESS_MILLIS);
        } else if (paused) {
            paused = false;
            player.start();
            if (listener != null) listener.onResumeEvent();
            // Resuming restarts the quartile loop that pausePlayback removed.
            handler.postDelayed(progress, PROGRESS_MILLIS);
        }
    }

    protected void pausePlayback() {
        // These guards keep pause from being reported twice, before start, or after completion.
        if (player == null || !started || paused || completed) return;
        paused = true;
        // The loop is removed before pausing, so no quartile check runs against the paused player.
        handler.removeCallbacks(progress);
        player.pause();
        if (listener != null) listener.onPauseEvent();
    }

    private void reportQuartiles() {
        if (player == null || !started || completed) return;
        int duration = player.getDuration();
        // Without a known positive duration no fraction can be computed, so the check waits for
        // the next tick.
        if (duration <= 0) return;
        float done = (float) player.getCurrentPosition() / duration;
        // One check can catch up on several quartiles. With a duration of 10000 ms and a position
        // of 5200 ms, done is 0.52, so with none reported yet it sends first quartile (≥0.25) and
        // midpoint (≥0.5), then stops before 0.75.
        while (quartilesReported < 3 && done >= (quartilesReported + 1) * 0.25f) {
            quartilesReported++;
            // The counter still advances without a listener, so the same quartile is never counted
            // twice.
            if (listener == null) continue;
            if (quartilesReported == 1) listener.onFirstQuartileEvent();
            else if (quartilesReported == 2) listener.onMidpointEvent();
            else listener.onThirdQuartileEvent();
        }
    }

    private void onPlaybackComplete() {
        // This guard keeps a second completion callback from reporting complete again.
        if (completed) return;
        if (player != null) {
            // a short video may end between two progress checks: its last quartiles still count
            while (quartilesReported < 3) {
                quartilesReported++;
                if (listener == null) continue;
                if (quartilesReported == 1) listener.onFirstQuartileEvent();
                else if (quartilesReported == 2) listener.onMidpointEvent();
                else listener.onThirdQuartileEvent();
            }
        }
        completed = true;
        handler.removeCallbacks(progress);
        // The flag passed says whether the ad is full screen, and it is false when no info was
        // loaded.
        if (listener != null) listener.onCompleteEvent(vastInfo != null && vastInfo.isfullScreen());
        showCloseButton();
    }

    /** The full-screen video gets a close button once it has played. */
    protected void showCloseButton() {
        // Only one close button is ever added, however often this is called.
        if (closeButton != null) return;
        closeButton = new Button(getContext());
        closeButton.setText("Close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Will-dismiss is sent before dismissed.
                    listener.onInterstitialAdWillDismiss();
                    listener.onInterstitialAdDismissed();
                }
            }
        });
        addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Only a video that was paused resumes here; one not yet started waits for
            // displayCreative or onPrepared.
            if (paused && mayPlay()) startPlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void resetAdView() {
        // The loop is stopped before the player is released, so no check runs after the release.
        handler.removeCallbacks(progress);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                if (Logger.isDebugEnabled()) e.printStackTrace();
            }
            player = null;
        }
        // The started, paused, completed and quartile state are kept, and with player null,
        // startPlayback and pausePlayback return at once.
        prepared = false;
    }

    /** Whether the user may close the video now: a rewarded video only once it has played. */
    public boolean canCloseVideo() {
        // The video is closable when there is no info, when the ad is not rewarded, or once
        // playback has completed.
        return vastInfo == null || !vastInfo.isRewardedVideo() || completed;
    }
}
