/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads): a load answers through the
 * AdListener later on the main looper; show opens the plain full-screen stand-in screen (see
 * standin.AdNetworks, network "admob").
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd {
    private final Context context;
    private final String network;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this(context, AdView.NETWORK);
    }

    protected InterstitialAd(Context context, String network) {
        this.context = context;
        this.network = network;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void load() {
        loaded = false;
        AdNetworks.load(network, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and no ad unit id is needed here, unlike the real InterstitialAd,
        // which throws IllegalStateException when loadAd is called before setAdUnitId.
        load();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdNetworks.showInterstitial(context, network, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
