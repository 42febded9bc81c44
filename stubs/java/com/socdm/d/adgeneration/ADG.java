/*
 * Stand-in for AdGeneration's banner view ADG (com.socdm.d.adgeneration): a plain placeholder view;
 * start() loads and answers through the ADGListener later on the main looper (see
 * standin.AdNetworks, network "adgeneration").
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class ADG extends FrameLayout {
    public enum AdFrameSize { SP, RECT }

    static final String NETWORK = "adgeneration";

    private ADGListener listener;
    private boolean started;

    public ADG(Context context) {
        super(context);
    }

    /**
     * The location id is ignored in this stub, unlike AdGeneration, which requests the ad for that
     * location.
     */
    public void setLocationId(String locationId) {
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void start() {
        started = true;
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                AdNetworks.fill(ADG.this, NETWORK);
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void destroyAdView() {
        started = false;
        listener = null;
    }
}
