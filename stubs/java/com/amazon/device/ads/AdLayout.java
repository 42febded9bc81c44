/*
 * Stand-in for Amazon Mobile Ads' banner AdLayout (com.amazon.device.ads): a plain placeholder view;
 * loadAd answers through the AdListener later on the main looper (see standin.AdNetworks, network
 * "amazon").
 */
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdLayout extends FrameLayout implements Ad {
    static final String NETWORK = "amazon";

    private AdListener listener;

    /**
     * adSize is ignored here, unlike the Amazon SDK, which sizes the banner by it.
     */
    public AdLayout(Context context, AdSize adSize) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(AdLayout.this, NETWORK);
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, AdError.NO_FILL);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
