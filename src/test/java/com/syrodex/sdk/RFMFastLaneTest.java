/*
 * Checks that a fast-lane pre-fetch gets one ad answer and that the next interstitial or native
 * request with the same parameters uses it without reaching the server, while the request after
 * that goes to the server again. Whether a request reached the server is read from the site's ad
 * request count, compared with a baseline. prefetch runs RFMFastLane with a listener that fails
 * the test on any error and returns the received properties once exactly one answer has arrived.
 */
package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestLoopers.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DisplayAdSite;

@RunWith(RobolectricTestRunner.class)
public class RFMFastLaneTest {
    @Test
    public void thePrefetchedAnswerServesTheNextRequestOnce() throws Exception {
        DisplayAdSite site = DisplayAdSite.register();
        Context app = RuntimeEnvironment.getApplication();
        RFMAdRequest request = new RFMAdRequest();
        // The same request object is used for the pre-fetch and for every request after it in this
        // test.
        request.setRFMParams(DisplayAdSite.SERVER, "pub-1", "fastlane-app");
        request.setRFMAdAsInterstitial(true);

        int before = site.adRequestCount();
        // The pre-fetched properties name the creative, and the site must count exactly one ad
        // request for them.
        assertEquals("interstitial-320x480", prefetch(app, request).get("rfm_creative"));
        assertEquals(before + 1, site.adRequestCount());

        // the next request takes the pre-fetched answer without asking the server
        RFMInterstitialAd ad = new RFMInterstitialAd(app);
        final RFMAdsTest.Events events = new RFMAdsTest.Events();
        ad.setRFMInterstitialAdListener(events);
        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.has("received"));
        // The count is unchanged, so this answer came from the pre-fetch.
        assertEquals(before + 1, site.adRequestCount());
        assertTrue(ad.show());
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        // The activity intent carries the pre-fetched creative's HTML.
        assertTrue(intent.getStringExtra("html").contains("interstitial-320x480"));
        // Reset before the same ad object requests again.
        ad.reset();

        // only once: the one after it goes to the server
        events.seen.clear();
        // A pre-fetched answer is used once, so this request must reach the server.
        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.has("received"));
        // Two above the baseline: one for the pre-fetch and one for this request.
        assertEquals(before + 2, site.adRequestCount());
    }

    @Test
    public void aNativeRequestTakesThePrefetchedAnswer() throws Exception {
        DisplayAdSite site = DisplayAdSite.register();
        Context app = RuntimeEnvironment.getApplication();
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(DisplayAdSite.SERVER, "pub-1", "native-app");
        prefetch(app, request);
        // Baseline taken after the pre-fetch, so an unchanged count means the native request did
        // not reach the server.
        int before = site.adRequestCount();
        RFMNativeAd ad = new RFMNativeAd(app);
        final RFMNativeAdTest.Events events = new RFMNativeAdTest.Events();
        ad.setRFMNativeAdListener(events);
        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.response != null);
        // The title comes from the pre-fetched answer.
        assertEquals("Native native-1", events.response.getTitle().getTitle());
        assertEquals(before, site.adRequestCount());
    }

    /** Asks the fast lane to pre-fetch an answer for the request and gives it back. */
    private static Map<String, String> prefetch(Context app, RFMAdRequest request) throws Exception {
        // A list rather than a local variable, because the anonymous listener can only add to an
        // effectively final reference.
        final List<Map<String, String>> prefetched = new ArrayList<Map<String, String>>();
        assertTrue(new RFMFastLane(app).requestFastLaneAd(request, new RFMFastLane.RFMFastLaneAdListener() {
            // Any error fails the test at once by throwing from the callback.
            @Override public void onAdFailed(String error) { throw new AssertionError(error); }
            @Override public void onAdReceived(Map<String, String> properties) { prefetched.add(properties); }
        }));
        // The wait ends only when exactly one answer has been stored.
        waitFor(() -> prefetched.size() == 1);
        return prefetched.get(0);
    }
}
