/* Stand-in for Google Mobile Ads' AdRequest (play-services-ads); see standin.AdNetworks. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    AdRequest() {
    }

    public static final class Builder {
        /**
         * The gender is ignored here, while the real Builder adds it to the request.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
