/*
 * Stand-in for InMobi's InMobiInterstitial (com.inmobi.ads): load() answers through the listener
 * later on the main looper; show() opens the plain full-screen stand-in screen (see
 * standin.AdNetworks, network "inmobi").
 */
package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

import standin.AdNetworks;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    }

    private final Context context;
    private final InterstitialAdListener listener;
    private boolean ready;

    /**
     * The placement id is ignored here, unlike the real SDK, which requests ads for that
     * placement.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        ready = false;
        AdNetworks.load(InMobiBanner.NETWORK, new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(InMobiInterstitial.this, InMobiAdRequestStatus.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdNetworks.showInterstitial(context, InMobiBanner.NETWORK, new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(InMobiInterstitial.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
