/*
 * Stand-in for AdGeneration's interstitial listener under its obfuscated name a_2
 * (com.socdm.d.adgeneration.interstitial); see standin.AdNetworks.
 */
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

public abstract class a_2 extends ADGListener {
    public void onCloseInterstitial() {
    }
}
