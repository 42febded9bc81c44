/*
 * Stand-in for Firebase Analytics under its obfuscated name a_2 (com.google.firebase.a), as the code
 * spells it: a.zzLw().logEvent(name, params) records the event in standin.AdNetworks.logged() (sdk
 * "firebase", call "logEvent").
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import standin.AdNetworks;

public class a_2 {
    /** The measurement part of the analytics instance. */
    public static class Measurement {
        public Logger zzLw() {
            return logger;
        }

        private final Logger logger = new Logger();
    }

    /** What logs the events. */
    public static class Logger {
        public void logEvent(String name, Bundle params) {
            AdNetworks.record("firebase", "logEvent", name, params);
        }
    }

    public final Measurement a = new Measurement();

    public a_2(Context context) {
    }
}
