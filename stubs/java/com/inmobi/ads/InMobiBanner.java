/*
 * Stand-in for InMobi's InMobiBanner (com.inmobi.ads): a plain placeholder view; load() answers
 * through the BannerAdListener later on the main looper (see standin.AdNetworks, network "inmobi").
 */
package com.inmobi.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Map;

import standin.AdNetworks;

public class InMobiBanner extends FrameLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    static final String NETWORK = "inmobi";

    private BannerAdListener listener;

    /**
     * The placement id is ignored here, unlike the real banner, which requests its ads for that
     * placement.
     */
    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Seconds between refreshes; the stand-in loads only when asked. */
    public void setRefreshInterval(int seconds) {
    }

    public void load() {
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                AdNetworks.fill(InMobiBanner.this, NETWORK);
                if (listener != null) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiBanner.this, InMobiAdRequestStatus.NO_FILL);
                }
            }
        });
    }
}
