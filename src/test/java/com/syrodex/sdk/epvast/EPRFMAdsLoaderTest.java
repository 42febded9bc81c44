package com.syrodex.sdk.epvast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestLoopers.waitFor;
import static testsupport.TestViews.find;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syrodex.cache.CacheManager;
import com.syrodex.sdk.EPRFMAd;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMError;
import com.syrodex.sdk.epvast.player.EPContentProgressProvider;
import com.syrodex.sdk.epvast.player.EPVideoAdPlayer;
import com.syrodex.sdk.epvast.player.EPVideoProgressUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DisplayAdSite;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EPRFMAdsLoaderTest {
    /** The publisher's player: it plays what it is given, at the times the test sets. */
    static class Player implements EPVideoAdPlayer {
        /**
         * Every callback the loader registers; playAd, pauseAd and resumeAd notify them in
         * registration order.
         */
        final List<VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayerCallback>();
        /**
         * Each URL passed to loadAd, in order: index 0 is the pre-roll, and a size of 2 shows the
         * mid-roll was loaded too.
         */
        final List<String> loaded = new ArrayList<String>();
        /**
         * volatile because the test writes it while a polling thread reads it through
         * getAdProgress.
         */
        volatile long positionMillis;
        /**
         * At the default 4000 ms the quartiles fall at 1000, 2000 and 3000 ms; the mid-roll step
         * raises it to 8000.
         */
        volatile long durationMillis = 4000;

        @Override public void addCallback(VideoAdPlayerCallback callback) { callbacks.add(callback); }
        @Override public EPVideoProgressUpdate getAdProgress() { return new EPVideoProgressUpdate(positionMillis, durationMillis); }
        /**
         * Resetting the position puts a newly loaded ad at its start rather than at where the
         * previous ad stopped.
         */
        @Override public void loadAd(String url) { loaded.add(url); positionMillis = 0; }
        @Override public void playAd() {
            // Two loops keep the order: every callback hears onPrepared before any hears onPlay.
            for (VideoAdPlayerCallback c : callbacks) c.onPrepared();
            for (VideoAdPlayerCallback c : callbacks) c.onPlay();
        }
        @Override public void pauseAd() { for (VideoAdPlayerCallback c : callbacks) c.onPause(); }
        @Override public void resumeAd() { for (VideoAdPlayerCallback c : callbacks) c.onResume(); }
    }

    /**
     * Errors are stored as "error " plus the RFMError's string form, so a test can count one error
     * code with count("error " + code).
     */
    static class Events implements EPRFMAdsLoader.LoaderListener {
        final List<String> seen = new ArrayList<String>();

        /**
         * Counts exact matches only; gives 0 when nothing matching was seen.
         */
        int count(String what) {
            int n = 0;
            for (String s : seen) if (s.equals(what)) n++;
            return n;
        }

        @Override public void onAdError(RFMError error) { seen.add("error " + error); }
        @Override public void onAdReady() { seen.add("ready"); }
        @Override public void onAdStarted() { seen.add("started"); }
        @Override public void onAdEnded() { seen.add("ended"); }
    }

    /** The threads that poll the ad's and the content's progress. */
    static int pollingThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(VastAdsManager.class.getName())) {
                    n++;
                    // The break counts each thread once, however many matching frames it has.
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void preRollPlaysInThePublishersPlayerAndTheMidRollComesOnTime() throws Exception {
        final DisplayAdSite site = DisplayAdSite.register();
        // Baselines taken before anything is requested; every later check adds to these.
        final int starts = site.trackedCount("vast-start");
        final int firstQuartiles = site.trackedCount("vast-firstQuartile");
        final int midpoints = site.trackedCount("vast-midpoint");
        final int thirdQuartiles = site.trackedCount("vast-thirdQuartile");
        final String preRollSkip = DisplayAdSite.SERVER + "track/vast-skip/player-pre";
        final int skips = StandInServer.get().count(preRollSkip);
        final int completes = site.trackedCount("vast-complete");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout adContainer = new FrameLayout(activity);
        activity.setContentView(adContainer);
        final Player player = new Player();
        // A one-element array lets the lambda read a time the test changes later, since a captured
        // local must be effectively final.
        final long[] contentMillis = {0};
        EPContentProgressProvider content = () -> new EPVideoProgressUpdate(contentMillis[0], 60000);
        EPRFMAd ad = new EPRFMAd();
        ad.setRFMParams(DisplayAdSite.SERVER, "pub-1", "player-app");
        final Events events = new Events();
        // The last argument, 10, is the mid-roll's second, reached below when contentMillis is set
        // to 10000.
        EPRFMAdsLoader loader = new EPRFMAdsLoader(activity, ad, new EPRFMAdDisplayContainer(adContainer, player), content, 10);
        loader.setLoaderListener(events);

        loader.requestAd(RFMAdRequest.VastAdPosition.PRE);
        waitFor(() -> events.count("ready") == 1);
        loader.startAd();
        // "started" is checked right after startAd without waiting, so it must be reported during
        // that call.
        assertEquals(1, events.count("started"));
        // the portrait screen gets the portrait rendition
        assertEquals(DisplayAdSite.SERVER + "media/video-480x800.mp4", player.loaded.get(0));
        waitFor(() -> site.trackedCount("vast-start") == starts + 1);

        // a poll that comes after two quartiles' seconds fires both
        player.positionMillis = 2400;
        waitFor(() -> site.trackedCount("vast-midpoint") == midpoints + 1);
        assertEquals(firstQuartiles + 1, site.trackedCount("vast-firstQuartile"));
        assertEquals(starts + 1, site.trackedCount("vast-start"));

        // past the skip offset the skip button ends the ad: skipped, not complete
        final Button skip = find(adContainer, Button.class);
        assertNotNull(skip);
        // The button exists before the skip offset but stays disabled until then, so the test
        // waits for it to be enabled.
        waitFor(() -> skip.isEnabled());
        skip.performClick();
        // "ended" is asserted at once, so the click reports it synchronously.
        assertEquals(1, events.count("ended"));
        // (tracked as the pre-roll's, though the mid-roll's ad is loaded meanwhile)
        waitFor(() -> StandInServer.get().count(preRollSkip) == skips + 1);
        assertEquals(completes, site.trackedCount("vast-complete"));
        // Skipping removes everything the loader put in the container, the skip button included.
        assertEquals(0, adContainer.getChildCount());

        // the content reaches the mid-roll's second: the next ad is ready
        contentMillis[0] = 10000;
        waitFor(() -> events.count("ready") == 2);
        // Set before startAd so this ad's quartiles fall at 2000, 4000 and 6000 ms.
        player.durationMillis = 8000;
        loader.startAd();
        assertEquals(2, player.loaded.size());
        // one thread polls, and the 8 s ad's quartiles are its own: the pre-roll's unreached third
        // quartile (second 3) does not fire at its midpoint (second 4)
        waitFor(() -> pollingThreads() == 1);
        // 4000 of 8000 ms: the first quartile (2000) and the midpoint (4000) are due, the third
        // (6000) is not.
        player.positionMillis = 4000;
        waitFor(() -> site.trackedCount("vast-midpoint") == midpoints + 2);
        assertEquals(firstQuartiles + 2, site.trackedCount("vast-firstQuartile"));
        assertEquals(thirdQuartiles, site.trackedCount("vast-thirdQuartile"));
        // The message shows the whole event list if an error was seen.
        assertTrue(events.seen.toString(), !events.seen.toString().contains("error"));
        loader.release();
    }

    /**
     * Builds a pre-roll loader with content fixed at 0 of 60 s and no mid-roll argument, and
     * requests before returning, so callers only wait for events.
     */
    private static EPRFMAdsLoader loader(Activity activity, Player player, String appId, boolean cacheable, Events events) {
        EPRFMAd ad = new EPRFMAd();
        ad.setRFMParams(DisplayAdSite.SERVER, "pub-1", appId);
        ad.setCacheableAd(cacheable);
        EPRFMAdsLoader loader = new EPRFMAdsLoader(activity, ad, new EPRFMAdDisplayContainer(new FrameLayout(activity), player),
                () -> new EPVideoProgressUpdate(0, 60000));
        loader.setLoaderListener(events);
        loader.requestAd(RFMAdRequest.VastAdPosition.PRE);
        return loader;
    }

    @Test
    public void aCacheableAdWhoseCopyFailsPlaysFromTheStreamAndAnAdWithoutMediaIsAnError() throws Exception {
        DisplayAdSite.register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a folder stands where the cached copy goes, so it can't be written
        assertTrue(new File(CacheManager.getInstance(activity).getFilePath("player-app")).mkdirs());
        Player player = new Player();
        final Events events = new Events();
        EPRFMAdsLoader cached = loader(activity, player, "player-app", true, events);
        waitFor(() -> events.count("ready") == 1);
        cached.startAd();
        // The failed copy still leads to the streamed rendition being loaded, the same URL as with
        // no cache.
        assertEquals(DisplayAdSite.SERVER + "media/video-480x800.mp4", player.loaded.get(0));
        cached.release();

        // The ad without media must fail the same way whether or not it would be cached.
        for (boolean cacheable : new boolean[]{false, true}) {
            final Events noMedia = new Events();
            loader(activity, new Player(), "video-nomedia", cacheable, noMedia);
            // These loaders are never started; the parse error arrives from the request alone.
            waitFor(() -> noMedia.count("error " + RFMError.VAST_PARSE_ERROR) > 0);
        }
    }
}
