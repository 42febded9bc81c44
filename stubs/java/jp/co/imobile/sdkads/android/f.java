/*
 * Stand-in for i-mobile's static SDK facade under its obfuscated name f
 * (jp.co.imobile.sdkads.android). A spot is registered (a(Activity, ...) full screen, b(Activity,
 * ...) inline), given a listener (a(spot, listener)) and started (a(spot)): the load answers later
 * on the main looper (see standin.AdNetworks, network "imobile"). a(Activity, spot) shows the plain
 * full-screen stand-in screen; a(Activity, spot, ViewGroup) puts a placeholder banner in the group;
 * a(Activity, spot, listener) hands the listener the native ad data. b(spot) stops a spot, b() all.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AdNetworks;

public final class f {
    static final String NETWORK = "imobile";

    private static final class Spot {
        Activity activity;
        Object listener;
        boolean started;
        boolean loaded;
        ViewGroup container;
        ImobileSdkAdListener nativeListener;
    }

    private static final Map<String, Spot> spots = new HashMap<String, Spot>();

    private f() {
    }

    private static Spot spot(String spotId) {
        Spot spot = spots.get(spotId);
        if (spot == null) {
            spot = new Spot();
            spots.put(spotId, spot);
        }
        return spot;
    }

    /** Registers a full-screen spot. */
    public static void a(Activity activity, String publisherId, String mediaId, String spotId) {
        // The publisher and media ids are ignored in this stub, unlike i-mobile, which uses them
        // with the spot id to request the spot's ad.
        spot(spotId).activity = activity;
    }

    /** Registers an inline spot. */
    public static void b(Activity activity, String publisherId, String mediaId, String spotId) {
        // As with the full-screen spot, this stub keeps only the activity and drops the publisher
        // and media ids.
        spot(spotId).activity = activity;
    }

    public static void a(String spotId, ImobileSdkAdListener listener) {
        spot(spotId).listener = listener;
    }

    public static void a(String spotId, h listener) {
        spot(spotId).listener = listener;
    }

    /** Starts a spot: loads its ad. */
    public static void a(final String spotId) {
        final Spot spot = spot(spotId);
        spot.started = true;
        spot.loaded = false;
        AdNetworks.load(NETWORK, new Runnable() {
            @Override
            public void run() {
                if (spots.get(spotId) != spot || !spot.started) {
                    return;
                }
                spot.loaded = true;
                ready(spot);
                deliver(spot);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (spots.get(spotId) == spot && spot.started) {
                    failed(spot.listener, false);
                }
            }
        });
    }

    /** Stops a spot. */
    public static void b(String spotId) {
        Spot spot = spots.remove(spotId);
        if (spot != null) {
            spot.started = false;
        }
    }

    /** Stops every spot. */
    public static void b() {
        for (Spot spot : spots.values()) {
            spot.started = false;
        }
        spots.clear();
    }

    /** Shows a full-screen spot's ad. */
    public static void a(Activity activity, String spotId) {
        final Spot spot = spots.get(spotId);
        if (spot == null || !spot.loaded) {
            final Object listener = spot == null ? null : spot.listener;
            AdNetworks.post(new Runnable() {
                @Override
                public void run() {
                    failed(listener, true);
                }
            });
            return;
        }
        spot.loaded = false;
        AdNetworks.showInterstitial(activity, NETWORK, new Runnable() {
            @Override
            public void run() {
                shown(spot.listener);
            }
        }, new Runnable() {
            @Override
            public void run() {
                closed(spot.listener);
            }
        });
    }

    /** Shows an inline spot's ad in the group, once it has loaded. */
    public static void a(Activity activity, String spotId, ViewGroup group) {
        Spot spot = spot(spotId);
        spot.container = group;
        deliver(spot);
    }

    /** Hands a native spot's ad data to the listener, once it has loaded. */
    public static void a(Activity activity, String spotId, ImobileSdkAdListener listener) {
        Spot spot = spot(spotId);
        spot.nativeListener = listener;
        deliver(spot);
    }

    private static void deliver(final Spot spot) {
        if (!spot.loaded) {
            return;
        }
        if (spot.container != null) {
            final ViewGroup group = spot.container;
            spot.container = null;
            AdNetworks.post(new Runnable() {
                @Override
                public void run() {
                    group.addView(AdNetworks.placeholder(group.getContext(), NETWORK),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    shown(spot.listener);
                }
            });
        }
        if (spot.nativeListener != null) {
            final ImobileSdkAdListener listener = spot.nativeListener;
            spot.nativeListener = null;
            AdNetworks.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeAdDataReciveCompleted(Collections.singletonList(new ImobileSdkAdsNativeObject(
                            "imobile ad", "imobile ad text", AdNetworks.image(NETWORK, 100, 100))));
                }
            });
        }
    }

    private static void ready(Spot spot) {
        if (spot.listener instanceof ImobileSdkAdListener) {
            ((ImobileSdkAdListener) spot.listener).onAdReadyCompleted();
        } else if (spot.listener instanceof h) {
            ((h) spot.listener).onAdReadyCompleted();
        }
    }

    private static void shown(Object listener) {
        if (listener instanceof ImobileSdkAdListener) {
            ((ImobileSdkAdListener) listener).onAdShowCompleted();
        } else if (listener instanceof h) {
            ((h) listener).onAdShowCompleted();
        }
    }

    private static void closed(Object listener) {
        if (listener instanceof ImobileSdkAdListener) {
            ((ImobileSdkAdListener) listener).onAdCloseCompleted();
        } else if (listener instanceof h) {
            ((h) listener).onAdCloseCompleted();
        }
    }

    private static void failed(Object listener, boolean notReady) {
        if (listener instanceof ImobileSdkAdListener) {
            ((ImobileSdkAdListener) listener).onFailed(notReady
                    ? FailNotificationReason.AD_NOT_READY : FailNotificationReason.NOT_DELIVERY_AD);
        } else if (listener instanceof h) {
            ((h) listener).onFailed(notReady ? b.AD_NOT_READY : b.NOT_DELIVERY_AD);
        }
    }
}
