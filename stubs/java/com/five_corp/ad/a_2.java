/*
 * Stand-in for Five's SDK entry under its obfuscated name a_2 (com.five_corp.ad): a(Context, b)
 * initialises it, a() is the instance, b() turns loading on; see standin.AdNetworks.
 */
package com.five_corp.ad;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    final b config;
    boolean loading;

    private a_2(b config) {
        this.config = config;
    }

    public static synchronized void a(Context context, b config) {
        if (instance == null) {
            instance = new a_2(config);
        }
    }

    public static synchronized a_2 a() {
        return instance;
    }

    public void b() {
        loading = true;
    }
}
