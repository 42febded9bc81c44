/*
 * Base view for playing a VAST creative: subclasses load an RFMVastInfo, display it and reset, and
 * report progress and tracking events through the listener, which can be swapped after
 * construction.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syrodex.sdk.vast.RFMVastInfo;

/** A view that plays a VAST creative and reports its events. */
public abstract class VASTCreativeView extends FrameLayout {
    /** The events of a VAST creative, as its tracking names them. */
    public interface VASTCreativeViewListener {
        void onAdLoaded();
        /**
         * createNewViews travels with load and display failures for the caller to act on.
         */
        void onAdLoadFailed(String error, boolean createNewViews);
        void onAdFailedToDisplay(String error, boolean createNewViews);
        void onCreativeViewEvent();
        void onImpressionEvent();
        void onStartEvent();
        void onFirstQuartileEvent();
        void onMidpointEvent();
        void onThirdQuartileEvent();
        /**
         * fullScreen says whether the completed video was playing full screen.
         */
        void onCompleteEvent(boolean fullScreen);
        void onPauseEvent();
        void onResumeEvent();
        void onExpandEvent();
        void onCollapseEvent();
        void onVideoClickEvent();
        void onInterstitialAdWillDismiss();
        void onInterstitialAdDismissed();
    }

    /**
     * Subclasses report through whichever listener was set most recently.
     */
    protected VASTCreativeViewListener listener;

    protected VASTCreativeView(Context context, AttributeSet attrs, VASTCreativeViewListener listener) {
        super(context, attrs);
        this.listener = listener;
    }

    public void setVASTCreativeViewListener(VASTCreativeViewListener listener) {
        this.listener = listener;
    }

    public abstract void loadAdContent(RFMVastInfo vastInfo);

    public abstract void displayCreative();

    public abstract void resetAdView();
}
