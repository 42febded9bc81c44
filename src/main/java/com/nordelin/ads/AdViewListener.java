package com.nordelin.ads;

/**
 * What an AdView asks of its owner (the AdManager, or the FullscreenActivity), and the events it
 * reports to it.
 */
public interface AdViewListener {
    boolean isReady();

    AdConfiguration getAdConfiguration();

    int getBackgroundColor();

    int getBaseControlSize();

    boolean isReplayButtonEnabled();

    boolean isSoundButtonEnabled();

    boolean isCompletionReplayButtonEnabled();

    boolean isClickActionDisabled();

    boolean isEqualizerHidden();

    boolean isPlaybackFromBeginningOnFullscreen();

    boolean isAutoPlayEnabled();

    /**
     * FullscreenActivity's load does nothing, since its ad is already in the intent.
     */
    void load();

    void onPlaying();

    void onStart();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onCompletion();

    void onClick();

    void onClickThrough();

    void onUnmute();

    void onMute();

    void onClose();

    void onReplay();

    void onThroughSkipOffset();

    void onFailedToPlayAd(ErrorCode errorCode);

    /**
     * FullscreenActivity starts the ad from this event, and ignores onAdViewInvisible.
     */
    void onAdViewVisible();

    void onAdViewInvisible();
}
