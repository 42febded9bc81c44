package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.util.AttributeSet;

import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;

/**
 * The video player of a native ad. Video playback comes with part 2 (native ads): until then a load
 * reports that the video cannot be played.
 */
public class RFMNativeVideoPlayer extends VASTCreativeView {
    public RFMNativeVideoPlayer(Context context, AttributeSet attrs, VASTCreativeViewListener listener) {
        super(context, attrs, listener);
    }

    @Override
    public void loadAdContent(RFMVastInfo vastInfo) {
        if (listener != null) listener.onAdLoadFailed("Native video playback is not in this build", true);
    }

    @Override
    public void displayCreative() {
    }

    @Override
    public void resetAdView() {
    }

    public void updateVisibility(boolean visible) {
    }

    public void setAutoplay(boolean autoplay) {
    }

    public void destroy() {
    }
}
