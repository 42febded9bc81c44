/*
 * Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads): a load answers through
 * the listener later on the main looper; show opens the plain full-screen stand-in screen (see
 * standin.AdNetworks, network "facebook").
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener adListener;
    private boolean loaded;

    /**
     * The placement id is ignored here, while the real class loads ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loaded = false;
        // No request reaches Audience Network: AdNetworks decides fill or no fill, and any failure
        // reports NO_FILL, unlike the real SDK's varied errors.
        AdNetworks.load(AdView.NETWORK, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdNetworks.showInterstitial(context, AdView.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
