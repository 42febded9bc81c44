package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestLoopers.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrodex.cache.ExecutorHolder;
import com.syrodex.cache.ImageCacheListener;
import com.syrodex.cache.VideoCacheListener;
import com.syrodex.sdk.vast.views.RFMNativeMediaView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.DisplayAdSite;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RFMNativeAdTest {
    private DisplayAdSite site;
    private Activity activity;
    /**
     * Content view of the activity; views added here are attached to the window and laid out with
     * it.
     */
    private LinearLayout container;

    /** Records what a native ad tells the publisher. */
    static class Events implements RFMNativeAd.RFMNativeAdListener, RFMNativeAdEventsListener {
        final List<String> seen = new ArrayList<String>();
        /**
         * Last response received; null until onAdReceived, which is what the tests poll for.
         */
        RFMNativeAdResponse response;

        @Override public void onAdRequested(String info, boolean success) { seen.add("requested " + success); }
        @Override public void onAdReceived(RFMNativeAdResponse response) { this.response = response; seen.add("received"); }
        /**
         * Logged as "failed <error>", so a timeout shows up as "failed timeout".
         */
        @Override public void onAdFailed(String appId, String error) { seen.add("failed " + error); }
        @Override public void onAdWasClicked() { seen.add("clicked"); }

        /**
         * Counts lines with the prefix, so tests can check that a callback came exactly once.
         */
        int count(String prefix) {
            int n = 0;
            for (String s : seen) if (s.startsWith(prefix)) n++;
            return n;
        }
    }

    @Before
    public void setUp() {
        site = DisplayAdSite.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(container);
        // Tells the window it is visible to the app, so views in it can count as on screen.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    }

    private Events request(String appId) {
        return request(DisplayAdSite.SERVER, appId);
    }

    private Events request(String server, String appId) {
        Events events = new Events();
        RFMNativeAd ad = new RFMNativeAd(activity);
        ad.setRFMNativeAdListener(events);
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(server, "pub-1", appId);
        request.setAdDimensionParams(320, 180);
        // The request must be accepted; its outcome arrives later through the returned Events.
        assertTrue(ad.requestRFMAd(request));
        return events;
    }

    @Test
    public void nativeAdIsReceivedTrackedAndPlaysItsVideo() throws Exception {
        // Baselines for the three tracked kinds, so the waits below look for an increase of
        // exactly one.
        final int impressions = site.trackedCount("imptracker");
        final int clicks = site.trackedCount("click");
        final int starts = site.trackedCount("vast-start");
        final Events events = request("native-video");
        waitFor(() -> events.response != null);
        RFMNativeAdResponse response = events.response;
        assertEquals("Native native-2", response.getTitle().getTitle());
        assertTrue(response.hasVideo());
        // the video's rendition is the one closest to the requested 320x180
        String media = DisplayAdSite.SERVER + "media/video-640x360.mp4";
        // 640x360 has the same 16:9 shape as 320x180, at twice each side.
        assertEquals(media, response.getVideo().getUrl());

        // the publisher renders the ad: its impression fires once the view is on screen
        TextView view = new TextView(activity);
        view.setText(response.getTitle().getTitle());
        container.addView(view, new LinearLayout.LayoutParams(320, 100));
        // registerView hands the publisher's own view to the response together with the listener
        // for clicks.
        assertTrue(response.registerView(view, events));
        // Exactly one impression hit must arrive once the registered view is on screen.
        waitFor(() -> site.trackedCount("imptracker") == impressions + 1);
        // A click sends one click hit and one onAdWasClicked.
        view.performClick();
        waitFor(() -> site.trackedCount("click") == clicks + 1);
        assertEquals(1, events.count("clicked"));

        // the video plays while it is on screen
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(4000, 0));
        RFMNativeMediaView mediaView = (RFMNativeMediaView) response.getVideo().getMediaView();
        container.addView(mediaView, new LinearLayout.LayoutParams(320, 180));
        // Loading at the slot's size starts playback; the start event is tracked once.
        mediaView.loadVideo(320, 180);
        waitFor(() -> site.trackedCount("vast-start") == starts + 1);

        // its images and video are cached on request
        final List<Map<String, String>> cached = new ArrayList<Map<String, String>>();
        // Both caching calls report through listeners, and any error fails the test by throwing.
        response.preCacheImages(activity, new ImageCacheListener() {
            @Override public void onImagesCached(Map<String, String> images) { cached.add(images); }
            @Override public void onImagesFailedToCache(String error) { throw new AssertionError(error); }
        });
        response.preCacheVideo(activity, new VideoCacheListener() {
            @Override public void onVideoCached(Map<String, String> videos) { cached.add(videos); }
            @Override public void onVideoCacheFailed(String error) { throw new AssertionError(error); }
        });
        // Waits for both results, whichever comes first.
        waitFor(() -> cached.size() == 2);
        for (Map<String, String> map : cached) {
            // Each reported value must be a path to an existing file.
            for (String path : map.values()) assertTrue(path, new File(path).isFile());
        }
        // Three cached entries across images and video in all; how they split between the two maps
        // is not checked.
        assertEquals(3, cached.get(0).size() + cached.get(1).size());
        // Image 3 must have a cached URL after the image caching.
        assertNotNull(response.getImage(3).getCachedUrl());
        // asked again, the cached video is told at once
        response.preCacheVideo(activity, new VideoCacheListener() {
            @Override public void onVideoCached(Map<String, String> videos) { cached.add(videos); }
            @Override public void onVideoCacheFailed(String error) { throw new AssertionError(error); }
        });
        // The entry is keyed by the media URL and equals the video's cached URL.
        assertEquals(response.getVideo().getCachedUrl(), cached.get(2).get(media));
    }

    @Test
    public void waterfallTimeouts() throws Exception {
        // the first ad's video document comes after its ad timeout: the next ad is taken
        final String timedOut = DisplayAdSite.SERVER + "track/fail/native-3";
        final int failTracking = StandInServer.get().count(timedOut);
        final Events slow = request("native-slow");
        waitFor(() -> slow.response != null);
        assertEquals("Native native-4", slow.response.getTitle().getTitle());
        // The first ad's timeout is not reported as a failure of the request.
        assertEquals(0, slow.count("failed"));
        // Fail tracking is sent once for the timed-out ad.
        waitFor(() -> StandInServer.get().count(timedOut) == failTracking + 1);
        // None is sent for the ad that was shown.
        assertEquals(0, StandInServer.get().count(DisplayAdSite.SERVER + "track/fail/native-4"));

        // nothing comes within the answer's response timeout: one failure
        final Events hang = request("native-hang");
        waitFor(() -> hang.count("failed") > 0);
        // The last log line is the failure, with error text "timeout".
        assertEquals("failed timeout", hang.seen.get(hang.seen.size() - 1));
        // Another 1.5 s of main-looper time must post no second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, hang.count("failed"));

        // an ad the server answers with an error fails once: no timeout comes after it
        final Events error = request("native-error");
        waitFor(() -> error.count("failed") > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // 31 s of main-looper time passes any pending timeout; the log is the message if a second
        // failure shows up.
        assertEquals(error.seen.toString(), 1, error.count("failed"));
    }

    @Test
    public void aViewRegistersWithAResponseThatHasNoImpressionTrackers() throws Exception {
        // Built straight from JSON with only a link: no assets and no impression trackers.
        RFMNativeAdResponse response = RFMNativeAdResponse.fromJSON("{\"native\":{\"link\":{\"url\":\""
                + DisplayAdSite.SERVER + "landing/native-1\"}}}");
        TextView view = new TextView(activity);
        container.addView(view);
        Events events = new Events();
        // Registration is still accepted, and the click below still reaches the listener.
        assertTrue(response.registerView(view, events));
        view.performClick();
        assertEquals(1, events.count("clicked"));
    }

    /** A native ad of the test's own answer, with a video when vast is given. */
    private static JSONObject nativeAd(String id, String vast) throws Exception {
        // A title asset with text "Native <id>", plus a video asset with the VAST tag when vast is
        // not null.
        JSONArray assets = new JSONArray().put(new JSONObject().put("title", new JSONObject().put("text", "Native " + id)));
        if (vast != null) assets.put(new JSONObject().put("video", new JSONObject().put("vasttag", vast)));
        // creativeCode holds the native JSON as a string rather than a nested object; the fail
        // tracking URL ends in the ad's id, which tests count hits on.
        return new JSONObject().put("status", "ok").put("creativeApi", "native")
                .put("creativeCode", new JSONObject().put("native", new JSONObject().put("assets", assets)).toString())
                .put("failTrackingUrl", DisplayAdSite.SERVER + "track/fail/" + id);
    }

    /** Requests a native ad from a server of the test's own that answers with these ads. */
    private Events answered(String host, JSONObject... ads) throws Exception {
        // Status ok and the given ads in order; every call to this host gets the same body.
        final String body = new JSONObject().put("status", "ok").put("ads", new JSONArray(ads)).toString();
        StandInServer.get().site(host, call -> new MockResponse().setBody(body));
        // A plain http URL with a trailing slash, as for the site's own server.
        return request("http://" + host + "/", "app-1");
    }

    @Test
    public void adsThatCannotBeUsed() throws Exception {
        // an ad the server has an error for is passed over
        final Events next = answered("errorfirst.adserver.example",
                new JSONObject().put("status", "error").put("creativeApi", "native"), nativeAd("t-1", null));
        waitFor(() -> next.response != null);
        assertEquals("Native t-1", next.response.getTitle().getTitle());
        assertEquals(0, next.count("failed"));

        // a video ad with no media file to play fails, and its fail tracking is sent (after the tracking before it)
        final CountDownLatch tracking = new CountDownLatch(1);
        // A task that blocks until the latch opens or 10 s pass, so work queued on the shared
        // executor behind it waits.
        ExecutorHolder.getInstance().getExecutor().submit(() -> tracking.await(10, TimeUnit.SECONDS));
        final String failed = DisplayAdSite.SERVER + "track/fail/t-2";
        final Events nomedia = answered("nomedia.adserver.example", nativeAd("t-2", DisplayAdSite.noMediaVast("t-2")));
        // The failure reaches the listener while the executor is held.
        waitFor(() -> nomedia.count("failed") > 0);
        // Releasing the latch lets the queued tracking run; the fail hit must then arrive exactly
        // once.
        tracking.countDown();
        waitFor(() -> StandInServer.get().count(failed) == 1);
        // A failed video ad never sets a response.
        assertEquals(null, nomedia.response);
    }
}
