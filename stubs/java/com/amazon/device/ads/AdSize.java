/* Stand-in for Amazon Mobile Ads' AdSize (com.amazon.device.ads); see standin.AdNetworks. */
package com.amazon.device.ads;

public final class AdSize {
    public static final AdSize SIZE_300x250 = new AdSize();
    public static final AdSize SIZE_320x50 = new AdSize();

    private AdSize() {
    }
}
