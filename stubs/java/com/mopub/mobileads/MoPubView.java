/*
 * Stand-in for MoPub's banner MoPubView (com.mopub.mobileads): a plain placeholder view; loadAd()
 * answers through the BannerAdListener later on the main looper (see standin.AdNetworks, network
 * "mopub").
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    static final String NETWORK = "mopub";

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The ad unit id is ignored in this stub, unlike MoPub, which needs it to request a banner for
     * that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setTesting(boolean testing) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(MoPubView.this, NETWORK);
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
