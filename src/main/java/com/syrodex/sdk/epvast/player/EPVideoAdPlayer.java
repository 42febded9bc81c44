package com.syrodex.sdk.epvast.player;

/** The publisher's video player, as the SDK plays its ads with it. */
public interface EPVideoAdPlayer {
    /** What the player tells the SDK about the ad it plays. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onEnded();

        void onError();

        void onPrepared();
    }

    /**
     * The SDK registers here to hear the ad's playback events.
     */
    void addCallback(VideoAdPlayerCallback callback);

    EPVideoProgressUpdate getAdProgress();

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();
}
