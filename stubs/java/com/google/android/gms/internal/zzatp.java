/*
 * Stand-in for a Google Play services internal under its obfuscated name zzatp
 * (com.google.android.gms.internal), as the code spells it: zzbu(Context) gives the instance for
 * the app, zzLx() its app key (here the app's package name).
 */
package com.google.android.gms.internal;

import android.content.Context;

public class zzatp {
    private final String appKey;

    private zzatp(String appKey) {
        this.appKey = appKey;
    }

    public static zzatp zzbu(Context context) {
        return new zzatp(context.getPackageName());
    }

    public String zzLx() {
        return appKey;
    }
}
