/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers): each log call is recorded in
 * standin.AdNetworks.logged() (sdk "answers", call "logCustom", "logShare" or "logRating").
 */
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.Map;

import standin.AdNetworks;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        AdNetworks.record("answers", "logCustom", event.name, event.attributes);
    }

    public void logShare(ShareEvent event) {
        Map<String, String> attributes = Collections.singletonMap("method", event.method);
        AdNetworks.record("answers", "logShare", null, attributes);
    }

    public void logRating(RatingEvent event) {
        AdNetworks.record("answers", "logRating", null, (Map<String, String>) null);
    }
}
