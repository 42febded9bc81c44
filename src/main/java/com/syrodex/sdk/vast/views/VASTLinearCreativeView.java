package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.util.AttributeSet;

import com.syrodex.sdk.AdState;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;

/**
 * The full-screen VAST video view. Video playback comes with part 2 (VAST video): until then a
 * load reports that the creative cannot be played.
 */
public class VASTLinearCreativeView extends VASTCreativeView {
    public VASTLinearCreativeView(Context context, AttributeSet attrs, VASTCreativeViewListener listener, AdState.AdStateRO adState) {
        super(context, attrs, listener);
    }

    @Override
    public void loadAdContent(RFMVastInfo vastInfo) {
        if (listener != null) listener.onAdLoadFailed("VAST video playback is not in this build", true);
    }

    @Override
    public void displayCreative() {
    }

    @Override
    public void resetAdView() {
    }

    /** Whether the user may close the video now. */
    public boolean canCloseVideo() {
        return true;
    }
}
