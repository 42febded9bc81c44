/*
 * Stand-in for Google Mobile Ads' DFP PublisherInterstitialAd (play-services-ads): behaves as the
 * InterstitialAd stand-in (see standin.AdNetworks, network "admob").
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context, "admob");
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
