/*
 * Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads): a load answers through the
 * AdListener later on the main looper; a filled ad has a plain title, text and placeholder images
 * (see standin.AdNetworks, network "facebook").
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import standin.AdNetworks;

public class NativeAd implements Ad {
    /** An image of the ad: here a plain placeholder of the given size. */
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private AdListener adListener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdNetworks.load(AdView.NETWORK, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "facebook ad" : null;
    }

    public String getAdBody() {
        return loaded ? "facebook ad text" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "facebook" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(64, 64) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(320, 180) : null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageBitmap(AdNetworks.image(AdView.NETWORK, image.width, image.height));
        }
    }

    /**
     * This stub does nothing here; the real NativeAd makes the view clickable and logs its
     * impression.
     */
    public void registerViewForInteraction(View view) {
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
