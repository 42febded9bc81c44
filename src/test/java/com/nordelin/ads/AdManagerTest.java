/*
 * Drives AdManager end to end against StandInServer and VideoAdSite under Robolectric. Every
 * AdListener callback is recorded as a word in events, and the tests check that list together with
 * the requests the server saw and the events the site tracked. Each test loads through load and
 * waits for "ready", then shows the ad as an interstitial or inside a container. waitFor only
 * drains the main looper, while playUntil also advances the clock so the video and the view's
 * poller move on. setUp resets the site and server and deletes the cached demo media, so each test
 * downloads it afresh.
 */
package com.nordelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.nordelin.common.CacheService;
import com.nordelin.common.SpriteImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.VideoAdSite;
import testsupport.TestLoopers;

/**
 * The SDK's jobs through AdManager's public calls, against the video-ad stand-in. The screen is
 * 640x360 dp, so the 640x360 mp4 is the best media file of the demo ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AdManagerTest {
    /**
     * Counted exactly in the server's request log, which is why setUp deletes its cached copy
     * first.
     */
    private static final String DEMO_MEDIA = "http://cdn.videoads.example/media/demo-1/640x360.mp4";

    private StandInServer server;
    private VideoAdSite site;
    private Activity host;
    /**
     * The synchronized wrapper takes the list's lock for each add by the listener and each read by
     * a wait condition.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Brought online with tracked events cleared, so the exact counts asserted below start
        // from zero.
        site = VideoAdSite.get();
        site.setOnline(true);
        site.clearTracked();
        server = StandInServer.get();
        server.clearRequests();
        // the placeholder video, as the media player shadow sees it: 4 seconds long
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shown(host);
        // no video in the disk cache from an earlier test
        CacheService.initializeDiskCache(host);
        // Without this delete a cached file could satisfy the preload, and the single request for
        // DEMO_MEDIA asserted in the first test would not happen.
        new File(CacheService.getFilePathDiskCache(DEMO_MEDIA)).delete();
    }

    @After
    public void tearDown() {
        // Puts the site back online in case errorPaths failed before its end.
        site.setOnline(true);
    }

    @Test
    public void loadRequestsTheAdAndPreloadsTheBestMediaFile() throws Exception {
        AdManager adManager = load("nordelin-demo");
        waitFor(() -> events.contains("ready"));

        assertTrue(adManager.isReady());
        // Exactly one event, so nothing else was reported before readiness.
        assertEquals(Collections.singletonList("ready"), events);
        String placement = find("https://ad.videoads.example/placement?");
        assertTrue(placement, placement.contains("pub=nordelin-demo"));
        // no Google Play services here: the SDK's own id with limit-ad-tracking
        assertTrue(placement, placement.contains("ifa=") && placement.contains("lat=1"));
        assertTrue(find("https://ad.videoads.example/vast?").contains("ifa="));
        // One request for the 640x360 file and one under the whole media path means no other media
        // file was fetched.
        assertEquals(server.requests().toString(), 1, server.count(DEMO_MEDIA));
        assertEquals(1, server.count("http://cdn.videoads.example/media/"));
        // After the preload the best media URL is expected to be a local file path.
        String path = adManager.getAdConfiguration().getVastAd().getBestMediaFileUrl();
        assertTrue(path, new File(path).isFile());
    }

    @Test
    public void interstitialPlaysTracksAndReportsBackToTheManager() throws Exception {
        AdManager adManager = load("nordelin-demo");
        waitFor(() -> events.contains("ready"));

        // showInterstitial only starts FullscreenActivity; the test builds that activity itself
        // from the recorded intent.
        adManager.showInterstitial(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // The intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags());
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class, parcelled(started)).setup();
        AdView adView = findAdView(controller.get());
        shown(controller.get());
        View close = findByGravity(adView, Gravity.TOP | Gravity.END);

        // plays to the end; the close button shows after the 2 s skip offset
        playUntil(() -> events.contains("completion"));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(events.toString(), events.contains("playing"));
        // Each tracking event must reach the site exactly once.
        for (String event : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            waitFor(() -> site.tracked("demo-1", event) > 0);
            assertEquals(event, 1, site.tracked("demo-1", event));
        }

        // a click on the video after the skip offset opens the landing page
        adView.getChildAt(0).performClick();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("https://www.videoads.example/landing/demo-1", browser.getDataString());
        waitFor(() -> site.tracked("demo-1", "click") == 1);
        // The VISIBLE filter picks the replay control among children sharing the bottom start
        // corner.
        findByGravity(adView, Gravity.BOTTOM | Gravity.START, View.VISIBLE).performClick();
        waitFor(() -> events.contains("replay"));
        close.performClick();
        waitFor(() -> events.contains("close"));
        assertTrue(controller.get().isFinishing());
        // Once closed, the ad is no longer ready.
        assertFalse(adManager.isReady());
        // A positive index means a click was recorded and was not the first event.
        assertTrue(events.toString(), events.indexOf("click") > 0);
    }

    @Test
    public void finishInterstitialClosesTheActivity() throws Exception {
        AdManager adManager = load("nordelin-demo");
        waitFor(() -> events.contains("ready"));
        adManager.showInterstitial(host);
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class,
                parcelled(shadowOf(host).getNextStartedActivity())).setup();

        adManager.finishInterstitial();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void inContainerAdPlaysWhileVisibleAndFollowsTheScreen() throws Exception {
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        AdManager adManager = load("nordelin-demo");
        // The equalizer is shown so its sprite sheet is fetched from the CDN below.
        adManager.setEqualizerHidden(false);
        waitFor(() -> events.contains("ready"));

        adManager.showAd(container);
        playUntil(() -> events.contains("playing") && site.tracked("demo-1", "start") > 0);
        assertEquals(1, site.tracked("demo-1", "inView"));
        // the controls' images and the equalizer's sprite sheet come from the CDN
        waitFor(() -> server.count("http://cdn.videoads.example/ui/uvat-2.x/equalizer.png") == 1
                && server.count("http://cdn.videoads.example/ui/uvat-2.x/close.png") == 1);

        // Screen off drops the ad, so isReady turns false; screen on loads and plays again, giving
        // a second "playing" and a second placement request.
        host.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(adManager.isReady());
        host.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        playUntil(() -> Collections.frequency(events, "playing") == 2);
        assertEquals(2, server.count("https://ad.videoads.example/placement?"));
        // After destroy the container must have no children left.
        adManager.destroy();
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void inContainerAdAtTheBottomOfTheContentAreaPlays() throws Exception {
        FrameLayout content = new FrameLayout(host);
        FrameLayout container = new FrameLayout(host);
        // A 100 px strip pinned to the bottom of the content area.
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.BOTTOM));
        host.setContentView(content);
        // the content area starts below the window's top, as under a status bar
        ((View) host.findViewById(android.R.id.content).getParent()).setPadding(0, 80, 0, 0);
        AdManager adManager = load("nordelin-demo");
        waitFor(() -> events.contains("ready"));

        adManager.showAd(container);
        playUntil(() -> events.contains("playing"));
        waitFor(() -> site.tracked("demo-1", "inView") > 0);
        assertEquals(1, site.tracked("demo-1", "inView"));

        // reset and started again within one poll, the viewability poller runs on one thread only
        AdView adView = findAdView(container);
        Thread first = pollerThread(adView);
        // reset and startAd back to back; the first poller thread must end within 2 s while a new
        // one runs.
        adView.reset();
        adView.startAd();
        first.join(2000);
        assertFalse(first.isAlive());
        assertTrue(pollerThread(adView).isAlive());
        adManager.destroy();
    }

    private static Thread pollerThread(AdView adView) throws Exception {
        // Reads AdView's private poller field and that object's private thread field by
        // reflection, so renaming either field breaks this helper.
        Field poller = AdView.class.getDeclaredField("poller");
        poller.setAccessible(true);
        Field thread = poller.getType().getDeclaredField("thread");
        thread.setAccessible(true);
        return (Thread) thread.get(poller.get(adView));
    }

    @Test
    public void aNativeAdListenerAloneHearsTheAdIsReady() throws Exception {
        // Only a native listener is set, so the single event shows it is told on its own.
        AdManager adManager = new AdManager(host, "nordelin-demo");
        adManager.setNativeAdListener(nativeAd -> events.add("native ready"));
        adManager.load();
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("native ready"), events);
    }

    @Test
    public void viewsComeAndGoWithoutCrashOrLeftoverThreads() throws Exception {
        // an AdView from a layout file has no listener; attaching and detaching it must not crash
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        // Built with a null AttributeSet and never given a listener.
        container.addView(new AdView(host, null));
        idle();
        container.removeAllViews();

        // hidden and shown again within one cycle, the equalizer's sprite runs on one thread only
        SpriteImageView equalizer = new SpriteImageView(host);
        equalizer.setSpriteSheetConfig(4, 20, 255);
        equalizer.setImageBitmap(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888));
        equalizer.show();
        Field field = SpriteImageView.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread first = (Thread) field.get(equalizer);
        // hide then show at once; the first sprite thread must end within 2 s, and the last hide
        // stops the second.
        equalizer.hide();
        equalizer.show();
        first.join(2000);
        assertFalse(first.isAlive());
        equalizer.hide();
    }

    @Test
    public void errorPaths() throws Exception {
        // a placement without an ad
        AdManager adManager = load("no-such-placement");
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("failed:NO_AD"), events);
        assertFalse(adManager.isReady());

        // an ad without a usable media file
        VideoAdSite.Ad noMedia = new VideoAdSite.Ad("no-media-1");
        site.put("no-media", noMedia);
        events.clear();
        load("no-media");
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("failed:NO_AD"), events);
        assertEquals(0, server.count("http://cdn.videoads.example/media/"));

        // the ad server can't be reached
        site.setOnline(false);
        events.clear();
        load("nordelin-demo");
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("failed:NETWORK_ERROR"), events);
    }

    /**
     * Each callback appends one word to events; a failure appends "failed:" followed by the error
     * code.
     */
    private AdManager load(String pubId) {
        AdManager adManager = new AdManager(host, pubId);
        adManager.setAdListener(new AdListener() {
            @Override public void onReadyToPlayAd() { events.add("ready"); }
            @Override public void onPlayingAd() { events.add("playing"); }
            @Override public void onFailedToPlayAd(ErrorCode errorCode) { events.add("failed:" + errorCode); }
            @Override public void onCompletionAd() { events.add("completion"); }
            @Override public void onClickAd() { events.add("click"); }
            @Override public void onUnmuteAd() { events.add("unmute"); }
            @Override public void onMuteAd() { events.add("mute"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onReplayAd() { events.add("replay"); }
        });
        // ALL makes the media file part of the load, so it is on disk by "ready".
        adManager.setPreloadType(AdManager.PreloadType.ALL);
        adManager.load();
        return adManager;
    }

    /** The intent as the device hands it over: written and read back, so the ad is a copy. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The position goes back to 0 so the intent is read from the start; finally recycles
            // the parcel in every case.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The window manager tells the activity's window that it is on screen. */
    private static void shown(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Idled so the visibility change is handled before the caller goes on.
        idle();
    }

    private String find(String prefix) {
        for (String request : server.requests()) {
            String url = request.substring(request.indexOf(' ') + 1);
            if (url.startsWith(prefix)) return url;
        }
        throw new AssertionError("no request to " + prefix + " in " + server.requests());
    }

    private static void idle() {
        // Runs the tasks due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has brought about condition. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A false result means the condition never held, which fails the test and prints the
        // server's request log.
        if (!TestLoopers.runUntil(20000, null, 20, () -> {
            idle();
            return condition.call();
        })) {
            throw new AssertionError("timed out; requests: " + StandInServer.get().requests());
        }
    }

    /** Lets the clock run in steps, so that the view's poller and the media player go on. */
    private static void playUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 steps of 110 ms real sleep and 250 ms looper time, i.e. at most 50 s of looper
        // time and at least 22 s of wall time; the sleep gives background threads real time to
        // work.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(110);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) return;
        }
        throw new AssertionError("timed out; requests: " + StandInServer.get().requests());
    }

    private static AdView findAdView(View view) {
        // Depth-first, returning the first AdView in child order, or null when there is none.
        if (view instanceof AdView) return (AdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AdView findAdView(Activity activity) {
        AdView adView = findAdView(activity.getWindow().getDecorView());
        // Fails the test when the activity's window holds no AdView.
        assertNotNull(adView);
        return adView;
    }

    private static View findByGravity(ViewGroup parent, int gravity) {
        return findByGravity(parent, gravity, -1);
    }

    private static View findByGravity(ViewGroup parent, int gravity, int visibility) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A visibility of -1 matches any child; each child's layout params must be
            // FrameLayout.LayoutParams, or the cast throws.
            if (((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == gravity
                    && (visibility == -1 || child.getVisibility() == visibility)) {
                return child;
            }
        }
        throw new AssertionError("no control at gravity " + gravity);
    }
}
