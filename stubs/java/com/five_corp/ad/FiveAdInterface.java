/* Stand-in for Five's FiveAdInterface (com.five_corp.ad), what the listener is handed; see standin.AdNetworks. */
package com.five_corp.ad;

public interface FiveAdInterface {
    /** Sound on or off for the ad. */
    void a(boolean sound);
}
