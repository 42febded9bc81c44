/*
 * Stand-in for Five's ad state under its obfuscated name h (com.five_corp.ad), as the code spells it
 * beside the plain FiveAdState: the same states; see standin.AdNetworks.
 */
package com.five_corp.ad;

public final class h {
    public static final FiveAdState LOADED = FiveAdState.LOADED;

    private h() {
    }
}
