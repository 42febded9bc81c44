package com.nordelin.ads;

/**
 * Callbacks of one AdManager, posted on the UI thread.
 */
public interface AdListener {
    void onReadyToPlayAd();

    void onPlayingAd();

    void onFailedToPlayAd(ErrorCode errorCode);

    void onCompletionAd();

    void onClickAd();

    void onUnmuteAd();

    void onMuteAd();

    void onCloseAd();

    void onReplayAd();
}
