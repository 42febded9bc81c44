package com.syrodex.sdk.ui.mediator;

import com.syrodex.sdk.AdResponse;

/** The mediator of ads served by a partner SDK ("mp"); no partner SDK is in this build, so none loads. */
public class RFMCustomMediator extends RFMBaseMediator {
    @Override
    public void loadAd(AdResponse adResponse) {
        // Every load fails at once and asks for new views.
        mediatorListener.OnMediatorDidFailToLoadAd("No partner SDK for this ad", true);
    }

    @Override
    public void loadAdWithParams(String params) {
    }

    @Override
    public void resetMediatorAdView() {
    }

    @Override
    public boolean displayCreative() {
        // Nothing is ever loaded, so nothing is ever shown.
        return false;
    }
}
