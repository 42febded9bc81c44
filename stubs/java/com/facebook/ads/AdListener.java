/* Stand-in for Facebook Audience Network's AdListener (com.facebook.ads); see standin.AdNetworks. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
