/* Stand-in for Facebook Audience Network's Ad (com.facebook.ads); see standin.AdNetworks. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
