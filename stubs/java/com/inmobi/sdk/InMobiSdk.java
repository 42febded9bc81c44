/* Stand-in for InMobi's InMobiSdk (com.inmobi.sdk): init records the account id; see standin.AdNetworks. */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static String accountId;

    private InMobiSdk() {
    }

    /**
     * Only stores the id; the real init starts the SDK.
     */
    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
