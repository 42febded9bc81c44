/*
 * Shared helper of the stand-ins for the outside ad networks' SDKs and the analytics SDKs
 * (stubs/java/com/google/android/gms/ads, com/facebook/ads, com/five_corp, jp/co/imobile,
 * jp/co/voyagegroup, com/socdm, com/inmobi, com/mopub, com/amazon, net/nend, com/crashlytics,
 * io/fabric, com/google/firebase). Ad services are not rebuilt: each network answers a load later
 * on the main looper, by default with a filled ad (a plain placeholder view in one colour, labelled
 * with the network's name); a test or run can set a network to answer "no fill" or not at all.
 * An interstitial's show opens StandInAdActivity, a plain full-screen screen. Analytics calls are
 * recorded in logged().
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdNetworks {
    /** How a network answers a load. */
    public enum Answer { FILL, NO_FILL, NO_ANSWER }

    /** One analytics call: the SDK, the call, the event name and its attributes. */
    public static final class Logged {
        public final String sdk;
        public final String call;
        public final String name;
        public final Map<String, String> attributes;

        Logged(String sdk, String call, String name, Map<String, String> attributes) {
            this.sdk = sdk;
            this.call = call;
            this.name = name;
            this.attributes = Collections.unmodifiableMap(new LinkedHashMap<String, String>(attributes));
        }

        @Override
        public String toString() {
            return sdk + "." + call + "(" + name + ", " + attributes + ")";
        }
    }

    private static final Map<String, Answer> answers = new HashMap<String, Answer>();
    private static final List<Logged> logged = new ArrayList<Logged>();
    private static final Map<String, Integer> loads = new HashMap<String, Integer>();
    private static Runnable pendingDismiss;

    private AdNetworks() {
    }

    /** Sets how a network ("admob", "facebook", "five", "imobile", "fluct", "adgeneration",
     * "inmobi", "mopub", "amazon", "nend") answers its loads from now on. */
    public static synchronized void set(String network, Answer answer) {
        answers.put(network, answer);
    }

    public static synchronized Answer answer(String network) {
        Answer answer = answers.get(network);
        return answer == null ? Answer.FILL : answer;
    }

    /** Puts every network back to FILL and forgets the loads, the analytics and an open screen. */
    public static synchronized void reset() {
        answers.clear();
        logged.clear();
        loads.clear();
        pendingDismiss = null;
    }

    /** How many loads the network has been asked for. */
    public static synchronized int loads(String network) {
        Integer count = loads.get(network);
        return count == null ? 0 : count;
    }

    /** A load: answers later on the main looper with filled or noFill, or not at all. */
    public static void load(String network, final Runnable filled, final Runnable noFill) {
        Answer answer;
        synchronized (AdNetworks.class) {
            loads.put(network, loads(network) + 1);
            answer = answer(network);
        }
        if (answer == Answer.FILL) {
            post(filled);
        } else if (answer == Answer.NO_FILL) {
            post(noFill);
        }
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** The network's colour: one solid colour per network. */
    public static int colour(String network) {
        int hash = network.hashCode();
        return Color.rgb(0x30 + (hash & 0x7f), 0x30 + ((hash >> 8) & 0x7f), 0x30 + ((hash >> 16) & 0x7f));
    }

    /** A plain placeholder ad: one solid colour, labelled with the network's name. */
    public static TextView placeholder(Context context, String network) {
        TextView view = new TextView(context);
        view.setBackgroundColor(colour(network));
        view.setText(network + " ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Shows the placeholder inside the SDK's own ad view, filling it. */
    public static void fill(ViewGroup view, String network) {
        view.removeAllViews();
        view.addView(placeholder(view.getContext(), network),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A plain placeholder image: one solid colour. */
    public static Bitmap image(String network, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour(network));
        return bitmap;
    }

    /**
     * Shows an interstitial: opens the full-screen stand-in screen, reports shown later on the main
     * looper, and reports dismissed when that screen closes.
     */
    public static void showInterstitial(Context context, String network, Runnable shown, Runnable dismissed) {
        synchronized (AdNetworks.class) {
            pendingDismiss = dismissed;
        }
        Intent intent = new Intent(context, StandInAdActivity.class);
        intent.putExtra(StandInAdActivity.EXTRA_NETWORK, network);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        post(shown);
    }

    /** Closes the open stand-in screen (or, where no screen was created, just reports it closed). */
    public static void closeInterstitial() {
        if (StandInAdActivity.current != null) {
            StandInAdActivity.current.finish();
        }
        dismissed();
    }

    static void dismissed() {
        Runnable dismiss;
        synchronized (AdNetworks.class) {
            dismiss = pendingDismiss;
            pendingDismiss = null;
        }
        post(dismiss);
    }

    public static synchronized void record(String sdk, String call, String name, Map<String, String> attributes) {
        logged.add(new Logged(sdk, call, name, attributes == null ? new HashMap<String, String>() : attributes));
    }

    public static synchronized void record(String sdk, String call, String name, Bundle params) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                attributes.put(key, String.valueOf(params.get(key)));
            }
        }
        record(sdk, call, name, attributes);
    }

    /** The analytics calls recorded so far, oldest first. */
    public static synchronized List<Logged> logged() {
        return new ArrayList<Logged>(logged);
    }
}
