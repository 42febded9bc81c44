/* Stand-in for Facebook Audience Network's AdSize (com.facebook.ads); see standin.AdNetworks. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    RECTANGLE_HEIGHT_250
}
