/*
 * Stand-in for Google Analytics' entry point (play-services-analytics, not served by Maven
 * Central): hands out trackers and keeps every hit they send, so that a run or a test can read back
 * what was reported. Nothing leaves the machine.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();
    private static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Every hit sent so far, with its "&tid" (tracking id) and "&cd" (screen name) fields. */
    public static synchronized List<Map<String, String>> hits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    static synchronized void record(Map<String, String> hit) {
        hits.add(hit);
    }
}
