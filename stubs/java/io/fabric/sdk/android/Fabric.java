/*
 * Stand-in for Fabric (io.fabric.sdk.android): with(Context, Kit...) records the kits it was given in
 * standin.AdNetworks.logged() (sdk "fabric").
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.AdNetworks;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Only records the kits; real Fabric.with starts them.
     */
    public static void with(Context context, Kit... kits) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (int i = 0; i < kits.length; i++) {
            attributes.put("kit" + i, kits[i].getClass().getSimpleName());
        }
        AdNetworks.record("fabric", "with", null, attributes);
    }
}
