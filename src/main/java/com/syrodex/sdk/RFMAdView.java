package com.syrodex.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner: a view that requests an ad and shows its creative inside itself. */
public class RFMAdView extends FrameLayout {
    private final RFMAdHandler adHandler;

    public RFMAdView(Context context) {
        // Delegates with no attributes, for creating the view from code.
        this(context, null);
    }

    public RFMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this view ties the handler's ad and callbacks to it; RFMInterstitialAd passes
        // null instead.
        adHandler = new RFMAdHandler(context, null, this);
    }

    public void setRFMAdViewListener(RFMAdViewListener listener) {
        adHandler.setRFMAdViewListener(listener);
    }

    /** Asks for an ad; false when the request was refused (see the listener's onAdRequested). */
    public boolean requestRFMAd(RFMAdRequest request) {
        return adHandler.requestRFMAd(request);
    }

    /** Removes the shown ad and ends the request. */
    public void rfmAdViewDestroy() {
        adHandler.rfmAdViewDestroy();
    }

    RFMAdHandler getAdHandler() {
        return adHandler;
    }
}
