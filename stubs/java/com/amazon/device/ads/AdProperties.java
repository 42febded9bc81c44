/* Stand-in for Amazon Mobile Ads' AdProperties (com.amazon.device.ads); see standin.AdNetworks. */
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
