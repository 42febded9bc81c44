/* Stand-in for Amazon Mobile Ads' AdTargetingOptions (com.amazon.device.ads); see standin.AdNetworks. */
package com.amazon.device.ads;

public class AdTargetingOptions {
    private long floorPrice;

    public AdTargetingOptions setFloorPrice(long floorPrice) {
        this.floorPrice = floorPrice;
        return this;
    }
}
