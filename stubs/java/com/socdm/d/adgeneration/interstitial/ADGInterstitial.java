/*
 * Stand-in for AdGeneration's ADGInterstitial (com.socdm.d.adgeneration.interstitial): preload()
 * answers through the listener later on the main looper; show() opens the plain full-screen stand-in
 * screen, and closing it reports onCloseInterstitial (see standin.AdNetworks, network
 * "adgeneration").
 */
package com.socdm.d.adgeneration.interstitial;

import android.app.Activity;

import com.socdm.d.adgeneration.ADGConsts;

import standin.AdNetworks;

public class ADGInterstitial {
    private static final String NETWORK = "adgeneration";

    private final Activity activity;
    private a_2 listener;
    private boolean loaded;
    private boolean showing;

    public ADGInterstitial(Activity activity) {
        this.activity = activity;
    }

    /**
     * The location id is ignored in this stub, unlike AdGeneration, which requests the
     * interstitial for that location.
     */
    public void setLocationId(String locationId) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void preload() {
        loaded = false;
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        showing = true;
        AdNetworks.showInterstitial(activity, NETWORK, null, new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) {
                    listener.onCloseInterstitial();
                }
            }
        });
        return true;
    }

    public void dismiss() {
        loaded = false;
        if (showing) {
            AdNetworks.closeInterstitial();
        }
    }
}
