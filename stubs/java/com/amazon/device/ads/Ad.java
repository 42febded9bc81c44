/* Stand-in for Amazon Mobile Ads' Ad (com.amazon.device.ads); see standin.AdNetworks. */
package com.amazon.device.ads;

public interface Ad {
}
