/*
 * Stand-in for Google Mobile Ads' DFP PublisherAdView (play-services-ads): a plain placeholder view;
 * a load answers through the AdListener later on the main looper (see standin.AdNetworks, network
 * "admob").
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import standin.AdNetworks;

public class PublisherAdView extends FrameLayout {
    private static final String NETWORK = "admob";

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(PublisherAdView.this, NETWORK);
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

    /**
     * Empty here, unlike the real view, which pauses its ad; resume below likewise does nothing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
