/*
 * Shows one ad full screen for the AdManager whose identifier comes in the intent, together with
 * the AdConfiguration. onCreate registers a finish receiver keyed on that identifier, then fills a
 * black FrameLayout with an AdView. The inner Listener serves as the AdView's owner with fixed
 * settings. It turns each playback event into a broadcast to that manager's
 * AdManagerBroadcastReceiver. The closed flag, set by onClose and fail, keeps onDestroy from
 * sending a second CLOSE after the end was already reported.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Plays an AdManager's ad full screen (the interstitial, or the in-container ad made full screen).
 * The ad comes in the intent; the AdView's events go back to the AdManager through its
 * AdManagerBroadcastReceiver, and the AdManager can close it (finishInterstitial).
 */
public class FullscreenActivity extends Activity {
    private AdConfiguration adConfiguration;
    private long identifier;
    private AdView adView;
    private FullscreenActivityBroadcastReceiver finishReceiver;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Missing extras leave a null configuration and an identifier of -1.
        adConfiguration = (AdConfiguration) getIntent().getSerializableExtra(AdManager.AD_CONFIGURATION_KEY);
        identifier = getIntent().getLongExtra(AdManagerBroadcastReceiver.IDENTIFIER_KEY, -1);
        // The finish receiver is created and registered before the null check. As a result,
        // onDestroy, which always unregisters it, finds it set even after an early fail.
        finishReceiver = new FullscreenActivityBroadcastReceiver(this, identifier);
        finishReceiver.register();

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        // Without an ad, fail sends FAIL with NO_AD and finishes; since fail sets closed,
        // onDestroy sends no CLOSE afterwards.
        if (adConfiguration == null) {
            fail(ErrorCode.NO_AD);
            return;
        }
        // The AdView reads its ad and settings from Listener; startAd is called later, from
        // Listener.onAdViewVisible.
        adView = new AdView(new Listener(), this);
        layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        finishReceiver.unregister();
        // Closed by the back key or finishInterstitial: the AdManager still hears of it.
        if (!closed) {
            closed = true;
            broadcast(AdManagerBroadcastReceiver.ACTION_CLOSE);
        }
        super.onDestroy();
    }

    private void broadcast(String action) {
        // Every event from this activity carries the intent's identifier, so only the AdManager
        // that opened it acts on it; no error code is attached, since only fail sends one.
        AdManagerBroadcastReceiver.broadcastAction(this, identifier, action, null);
    }

    private void fail(ErrorCode errorCode) {
        // closed is set before finish, so the onDestroy that follows does not add a CLOSE after
        // this FAIL.
        closed = true;
        AdManagerBroadcastReceiver.broadcastAction(this, identifier, AdManagerBroadcastReceiver.ACTION_FAIL, errorCode);
        finish();
    }

    /** The AdView's owner: the activity's ad, and its events sent back to the AdManager. */
    private final class Listener implements AdViewListener {
        @Override
        public boolean isReady() { return adConfiguration != null; }

        @Override
        public AdConfiguration getAdConfiguration() { return adConfiguration; }

        @Override
        public int getBackgroundColor() { return Color.BLACK; }

        @Override
        public int getBaseControlSize() { return 20; }

        @Override
        public boolean isReplayButtonEnabled() { return true; }

        @Override
        public boolean isSoundButtonEnabled() { return true; }

        @Override
        public boolean isCompletionReplayButtonEnabled() { return false; }

        @Override
        public boolean isClickActionDisabled() { return false; }

        @Override
        public boolean isEqualizerHidden() { return true; }

        @Override
        public boolean isPlaybackFromBeginningOnFullscreen() { return false; }

        @Override
        public boolean isAutoPlayEnabled() { return true; }

        /**
         * Left empty: the ad arrives already loaded in the intent.
         */
        @Override
        public void load() {}

        @Override
        public void onPlaying() { broadcast(AdManagerBroadcastReceiver.ACTION_PLAYING); }

        @Override
        public void onStart() { broadcast(AdManagerBroadcastReceiver.ACTION_START); }

        @Override
        public void onFirstQuartile() { broadcast(AdManagerBroadcastReceiver.ACTION_FIRST_QUARTILE); }

        @Override
        public void onMidpoint() { broadcast(AdManagerBroadcastReceiver.ACTION_MIDPOINT); }

        @Override
        public void onThirdQuartile() { broadcast(AdManagerBroadcastReceiver.ACTION_THIRD_QUARTILE); }

        @Override
        public void onCompletion() { broadcast(AdManagerBroadcastReceiver.ACTION_COMPLETION); }

        /**
         * A click on the video after the skip offset opens the click-through.
         */
        @Override
        public void onClick() {
            // Before the skip offset a click is only reported; after it, the browser also opens.
            // CLICK is broadcast in both cases.
            if (adConfiguration.getVastAd().wasThroughSkipOffset()) {
                onClickThrough();
            }
            broadcast(AdManagerBroadcastReceiver.ACTION_CLICK);
        }

        @Override
        public void onClickThrough() {
            // VastAd.clickThrough does nothing when the ad has no click-through URL; otherwise it
            // tracks the click and starts the browser from this activity.
            adConfiguration.getVastAd().clickThrough(FullscreenActivity.this);
        }

        @Override
        public void onUnmute() { broadcast(AdManagerBroadcastReceiver.ACTION_UNMUTE); }

        @Override
        public void onMute() { broadcast(AdManagerBroadcastReceiver.ACTION_MUTE); }

        @Override
        public void onClose() {
            // Repeated onClose calls send a single CLOSE. The finish that follows leads to
            // onDestroy, which then sends nothing.
            if (!closed) {
                closed = true;
                broadcast(AdManagerBroadcastReceiver.ACTION_CLOSE);
            }
            finish();
        }

        @Override
        public void onReplay() { broadcast(AdManagerBroadcastReceiver.ACTION_REPLAY); }

        @Override
        public void onThroughSkipOffset() {}

        @Override
        public void onFailedToPlayAd(ErrorCode errorCode) {
            // A playback failure both tells the AdManager, through FAIL with the same code, and
            // ends the activity.
            fail(errorCode);
        }

        @Override
        public void onAdViewVisible() {
            // adView stays null when onCreate found no ad, and it is also null until the AdView
            // constructor returns, so startAd is only called on an assigned view.
            if (adView != null) {
                adView.startAd();
            }
        }

        @Override
        public void onAdViewInvisible() {}
    }
}
