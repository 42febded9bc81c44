/* Stand-in for Five's ad format enum under its obfuscated name c (com.five_corp.ad); see standin.AdNetworks. */
package com.five_corp.ad;

public enum c { INTERSTITIAL_LANDSCAPE, INTERSTITIAL_PORTRAIT, IN_FEED }
