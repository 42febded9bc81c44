/* Stand-in for InMobi's InMobiAdRequestStatus (com.inmobi.ads); see standin.AdNetworks. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    static final InMobiAdRequestStatus NO_FILL = new InMobiAdRequestStatus("Ad request successful but no ad served.");

    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
