/*
 * Stand-in for nend's banner NendAdView (net.nend.android): a plain placeholder view; loadAd()
 * answers through the NendAdListener later on the main looper (see standin.AdNetworks, network
 * "nend").
 */
package net.nend.android;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class NendAdView extends FrameLayout {
    static final String NETWORK = "nend";

    private NendAdListener listener;

    /**
     * spotId and apiKey are ignored; real nend loads that spot.
     */
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(NendAdView.this, NETWORK);
                if (listener != null) {
                    listener.onReceiveAd(NendAdView.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(NendAdView.this);
                }
            }
        });
    }
}
