/*
 * Stand-in for nend's static NendAdInterstitial (net.nend.android): loadAd answers through the
 * OnCompletionListener later on the main looper; showAd opens the plain full-screen stand-in screen,
 * and closing it reports a CLOSE click to the OnClickListener (see standin.AdNetworks, network
 * "nend").
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;

import standin.AdNetworks;

public final class NendAdInterstitial {
    public enum NendAdInterstitialStatusCode {
        SUCCESS, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_INCOMPLETE, FAILED_AD_DOWNLOAD
    }

    public enum NendAdInterstitialShowResult { AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE }

    public enum NendAdInterstitialClickType { CLOSE }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode statusCode);
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    private static OnCompletionListener listener;
    private static boolean loaded;

    private NendAdInterstitial() {
    }

    public static void setListener(OnCompletionListener completionListener) {
        listener = completionListener;
    }

    /**
     * The api key and spot id are ignored in this stub, unlike nend, which requests the
     * interstitial for that key and spot.
     */
    public static void loadAd(Context context, String apiKey, int spotId) {
        loaded = false;
        AdNetworks.load(NendAdView.NETWORK, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompletion(NendAdInterstitialStatusCode.FAILED_AD_REQUEST);
                }
            }
        });
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener clickListener) {
        if (!loaded) {
            return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        }
        loaded = false;
        AdNetworks.showInterstitial(activity, NendAdView.NETWORK, null, new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(NendAdInterstitialClickType.CLOSE);
                }
            }
        });
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
