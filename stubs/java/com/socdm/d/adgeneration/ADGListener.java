/* Stand-in for AdGeneration's ADGListener (com.socdm.d.adgeneration); see standin.AdNetworks. */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public void onReceiveAd() {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onOpenUrl() {
    }
}
