/* Stand-in for Amazon Mobile Ads' AdError (com.amazon.device.ads); see standin.AdNetworks. */
package com.amazon.device.ads;

public class AdError {
    /**
     * Only NO_FILL here; Amazon's SDK also has network and request codes.
     */
    public enum ErrorCode { NO_FILL }

    static final AdError NO_FILL = new AdError(ErrorCode.NO_FILL, "No ad to serve");

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
