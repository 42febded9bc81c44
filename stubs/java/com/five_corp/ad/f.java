/*
 * Stand-in for Five's interstitial under its obfuscated name f (com.five_corp.ad): a(FiveAdListener)
 * sets the listener, a(boolean sound) loads, a() is the state, b() shows the plain full-screen
 * stand-in screen; answers come later on the main looper (see standin.AdNetworks, network "five").
 */
package com.five_corp.ad;

import android.app.Activity;

import standin.AdNetworks;

public class f implements FiveAdInterface {
    /** An inner part of the interstitial; b() is its start. */
    public static class Part {
        public void b() {
        }
    }

    public Part a;
    public Part b;

    private final Activity activity;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public f(Activity activity, String slotId) {
        this.activity = activity;
    }

    public void a(FiveAdListener listener) {
        this.listener = listener;
    }

    public FiveAdState a() {
        return state;
    }

    @Override
    public void a(boolean sound) {
        state = FiveAdState.LOADING;
        AdNetworks.load(d.NETWORK, new Runnable() {
            @Override
            public void run() {
                state = FiveAdState.LOADED;
                if (listener != null) {
                    listener.onFiveAdLoad(f.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                state = FiveAdState.ERROR;
                if (listener != null) {
                    listener.onFiveAdError(f.this, FiveAdListener.ErrorCode.NO_AD);
                }
            }
        });
    }

    public void b() {
        if (state != FiveAdState.LOADED) {
            return;
        }
        state = FiveAdState.SHOWING;
        AdNetworks.showInterstitial(activity, d.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdStart(f.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                state = FiveAdState.CLOSED;
                if (listener != null) {
                    listener.onFiveAdClose(f.this);
                }
            }
        });
    }
}
