/*
 * Stand-in for Five's configuration under its obfuscated name b (com.five_corp.ad): the app id, the
 * formats (b) and the test flag (c); see standin.AdNetworks.
 */
package com.five_corp.ad;

import java.util.EnumSet;

public class b {
    public final String appId;
    public EnumSet<c> b = EnumSet.noneOf(c.class);
    public boolean c;

    public b(String appId) {
        this.appId = appId;
    }
}
