package com.syrodex.sdk.ui.mediator;

import com.syrodex.sdk.AdResponse;

/** The mediator of VAST video ads ("vast2"). VAST video comes with part 2: until then none loads. */
public class VASTApiMediator extends RFMBaseMediator {
    @Override
    public void loadAd(AdResponse adResponse) {
        mediatorListener.OnMediatorDidFailToLoadAd("VAST video is not in this build", true);
    }

    @Override
    public void loadAdWithParams(String params) {
    }

    @Override
    public void resetMediatorAdView() {
    }

    @Override
    public boolean displayCreative() {
        return false;
    }
}
