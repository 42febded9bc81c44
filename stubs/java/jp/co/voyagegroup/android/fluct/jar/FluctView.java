/*
 * Stand-in for fluct's banner FluctView (jp.co.voyagegroup.android.fluct.jar): a plain view that
 * loads on its own and, once filled (later on the main looper), shows the placeholder; a(long)
 * stops it. See standin.AdNetworks, network "fluct".
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class FluctView extends FrameLayout {
    static final String NETWORK = "fluct";

    private boolean stopped;

    public FluctView(Context context, String mediaId) {
        super(context);
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    AdNetworks.fill(FluctView.this, NETWORK);
                }
            }
        }, null);
    }

    /** Stops the view. */
    public void a(long delay) {
        stopped = true;
    }
}
