/* Stand-in for Google Mobile Ads' DFP PublisherAdRequest (play-services-ads); see standin.AdNetworks. */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
