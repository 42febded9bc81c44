/*
 * Stand-in for Amazon Mobile Ads' InterstitialAd (com.amazon.device.ads): loadAd answers through the
 * AdListener later on the main looper; showAd() opens the plain full-screen stand-in screen, and
 * closing it reports onAdDismissed (see standin.AdNetworks, network "amazon").
 */
package com.amazon.device.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd implements Ad {
    private final Context context;
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored in this stub, unlike Amazon's SDK, which applies them to the ad
     * request.
     */
    public boolean loadAd(AdTargetingOptions options) {
        ready = false;
        AdNetworks.load(AdLayout.NETWORK, new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        AdNetworks.showInterstitial(context, AdLayout.NETWORK, null, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
