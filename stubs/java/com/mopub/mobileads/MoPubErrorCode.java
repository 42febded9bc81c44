/* Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads); see standin.AdNetworks. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL }
