/*
 * Stand-in for Google Mobile Ads' AdView (play-services-ads), the AdMob banner: a plain placeholder
 * view; a load answers through the AdListener later on the main looper (see standin.AdNetworks,
 * network "admob").
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdView extends FrameLayout {
    static final String NETWORK = "admob";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ad size and ad unit id go unchecked here; the library throws when either is unset.
     */
    public void loadAd(AdRequest request) {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(AdView.this, NETWORK);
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

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
