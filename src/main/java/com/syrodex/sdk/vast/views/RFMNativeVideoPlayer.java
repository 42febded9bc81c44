package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a native ad: it plays inline, and only while it is on screen (and autoplay
 * is on); it pauses when it leaves the screen.
 */
public class RFMNativeVideoPlayer extends VASTLinearCreativeView {
    /**
     * visible starts false, so nothing plays until the first visibility update says the video is
     * on screen.
     */
    private boolean autoplay = true;
    private boolean visible;

    public RFMNativeVideoPlayer(Context context, AttributeSet attrs, VASTCreativeViewListener listener) {
        super(context, attrs, listener, null);
    }

    @Override
    protected boolean mayPlay() {
        return autoplay && visible;
    }

    /** Told by the media view's visibility tracker whether enough of the video is on screen. */
    public void updateVisibility(boolean isVisible) {
        visible = isVisible;
        // startPlayback ignores this call until the player is prepared, so early updates only
        // record visibility.
        if (mayPlay()) startPlayback();
        else pausePlayback();
    }

    /**
     * Only stored here. It takes effect at the next visibility update or display, and does not
     * pause a playing video.
     */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /** An inline video needs no close button. */
    @Override
    protected void showCloseButton() {
    }

    public void destroy() {
        // Releases the player, after which startPlayback does nothing until a player is loaded
        // again.
        resetAdView();
    }
}
