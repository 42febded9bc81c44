/*
 * Stand-in for Facebook Audience Network's banner AdView (com.facebook.ads): a plain placeholder
 * view; a load answers through the AdListener later on the main looper (see standin.AdNetworks,
 * network "facebook").
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdView extends FrameLayout implements Ad {
    static final String NETWORK = "facebook";

    private AdListener adListener;

    /**
     * placementId and adSize are ignored here, unlike the real AdView, which requests its ad by
     * them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(AdView.this, NETWORK);
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
