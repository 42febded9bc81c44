/* Stand-in for AdGeneration's ADGConsts (com.socdm.d.adgeneration); see standin.AdNetworks. */
package com.socdm.d.adgeneration;

public final class ADGConsts {
    public enum ADGErrorCode { NO_AD }

    private ADGConsts() {
    }
}
