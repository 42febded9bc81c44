/*
 * Stand-in for fluct's interstitial under its obfuscated name a_2
 * (jp.co.voyagegroup.android.fluct.jar): it loads when made; a() shows the plain full-screen
 * stand-in screen (at once, or when the load answers); the one callback a_3 set by the static
 * a(a_3) gets 0 when shown, 1 when closed and 3 when the load failed. See standin.AdNetworks,
 * network "fluct".
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;

import standin.AdNetworks;

public class a_2 {
    /** The interstitial's callback: one integer code per event. */
    public interface a_3 {
        void onReceiveAdInfo(int code);
    }

    private static final int SHOWN = 0;
    private static final int CLOSED = 1;
    private static final int NO_AD = 3;

    private static a_3 callback;

    private final Context context;
    private boolean loaded;
    private boolean showWhenLoaded;

    public a_2(Context context, String mediaId) {
        this.context = context;
        AdNetworks.load(FluctView.NETWORK, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (showWhenLoaded) {
                    a();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                report(NO_AD);
            }
        });
    }

    public static void a(a_3 listener) {
        callback = listener;
    }

    private static void report(int code) {
        if (callback != null) {
            callback.onReceiveAdInfo(code);
        }
    }

    /** Shows the interstitial, now or once it has loaded. */
    public void a() {
        if (!loaded) {
            showWhenLoaded = true;
            return;
        }
        loaded = false;
        showWhenLoaded = false;
        AdNetworks.showInterstitial(context, FluctView.NETWORK, new Runnable() {
            @Override
            public void run() {
                report(SHOWN);
            }
        }, new Runnable() {
            @Override
            public void run() {
                report(CLOSED);
            }
        });
    }
}
