/* Stand-in for InMobi's InMobiAdRequestStatus (com.inmobi.ads); see standin.AdNetworks. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL }

    static final InMobiAdRequestStatus NO_FILL = new InMobiAdRequestStatus(StatusCode.NO_FILL, "Ad request successful but no ad served.");

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
