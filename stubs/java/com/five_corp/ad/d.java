/*
 * Stand-in for Five's banner view under its obfuscated name d (com.five_corp.ad): a plain
 * placeholder view; a() loads and answers through the FiveAdListener later on the main looper (see
 * standin.AdNetworks, network "five").
 */
package com.five_corp.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class d extends FrameLayout implements FiveAdInterface {
    static final String NETWORK = "five";

    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private boolean sound;

    public d(Activity activity, String slotId, int widthPx) {
        super(activity);
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public FiveAdState getState() {
        return state;
    }

    public void a() {
        state = FiveAdState.LOADING;
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                state = FiveAdState.LOADED;
                AdNetworks.fill(d.this, NETWORK);
                if (listener != null) {
                    listener.onFiveAdLoad(d.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                state = FiveAdState.ERROR;
                if (listener != null) {
                    listener.onFiveAdError(d.this, FiveAdListener.ErrorCode.NO_AD);
                }
            }
        });
    }

    @Override
    public void a(boolean sound) {
        this.sound = sound;
    }
}
