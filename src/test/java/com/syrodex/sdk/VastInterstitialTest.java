package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestLoopers.waitFor;
import static testsupport.TestViews.find;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.DisplayAdSite;

@RunWith(RobolectricTestRunner.class)
public class VastInterstitialTest {
    private DisplayAdSite site;

    @Before
    public void setUp() {
        site = DisplayAdSite.register();
    }

    /**
     * Interstitial request from the site's server for the given app id.
     */
    private static RFMAdRequest request(String appId) {
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(DisplayAdSite.SERVER, "pub-1", appId);
        request.setRFMAdAsInterstitial(true);
        return request;
    }

    @Test
    public void vastInterstitialPlaysInRFMActivityAndIsTracked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RFMInterstitialAd ad = new RFMInterstitialAd(app);
        final RFMAdsTest.Events events = new RFMAdsTest.Events();
        ad.setRFMInterstitialAdListener(events);

        assertTrue(ad.requestRFMAd(request("video-app")));
        waitFor(() -> events.has("received"));
        assertTrue(ad.show());
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        // The intent names the creative type "vast2" and carries the parsed VAST info as a
        // Serializable extra.
        assertEquals("vast2", intent.getStringExtra("creativeType"));
        RFMVastInfo info = (RFMVastInfo) intent.getSerializableExtra("RFMVastInfo");
        // the screen is portrait: the portrait rendition, not the first one listed
        String media = DisplayAdSite.SERVER + "media/video-480x800.mp4";
        // The best match picked from the media files listed.
        assertEquals(media, info.getBestMatchUriStr());
        // All three listed renditions stay in the parsed document.
        assertEquals(3, info.getVASTXMLInfo().getInLine().getCreatives().getLinearCreative().getLinear()
                .getMediaFiles().getMediaFileList().size());

        final Map<String, Integer> before = new HashMap<String, Integer>();
        for (String kind : new String[]{"vast-impression", "vast-start", "vast-creativeView", "vast-firstQuartile",
                "vast-midpoint", "vast-thirdQuartile", "vast-complete", "vast-pause", "vast-resume", "vast-click",
                "vast-skip", "vast-close"}) {
            before.put(kind, site.trackedCount(kind));
        }
        // Increase since the baseline; only kinds listed above can be asked for, since before.get
        // gives null for any other and unboxing it throws.
        Function<String, Integer> tracked = kind -> site.trackedCount(kind) - before.get(kind);
        // With a 4000 ms clip the quartiles fall at 1000, 2000 and 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ActivityController<RFMActivity> controller = Robolectric.buildActivity(RFMActivity.class, intent).setup();
        final RFMActivity activity = controller.get();
        // Once the window is visible, impression, start and creativeView each fire exactly once.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> tracked.apply("vast-impression") == 1 && tracked.apply("vast-start") == 1
                && tracked.apply("vast-creativeView") == 1);

        // 1300 ms passes the 1000 ms first quartile but not the 2000 ms midpoint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitFor(() -> tracked.apply("vast-firstQuartile") == 1);
        assertEquals(0, (int) tracked.apply("vast-midpoint"));

        // leaving the app pauses the video, coming back resumes it
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
        waitFor(() -> tracked.apply("vast-pause") == 1);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> tracked.apply("vast-resume") == 1);

        // a touch on the video is tracked and opens the landing page
        find(activity.getWindow().getDecorView(), VASTLinearCreativeView.class).performClick();
        // The click is tracked once and starts a browser intent.
        waitFor(() -> tracked.apply("vast-click") == 1);
        Intent browser = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the clip's landing URL.
        assertEquals(DisplayAdSite.SERVER + "landing/clip-1", browser.getDataString());

        // By the time "displayed" arrives, midpoint and third quartile have each fired once.
        waitFor(() -> events.has("displayed"));
        assertEquals(1, (int) tracked.apply("vast-midpoint"));
        assertEquals(1, (int) tracked.apply("vast-thirdQuartile"));
        // Playing to the end tracks completion once and sends neither skip nor close.
        waitFor(() -> tracked.apply("vast-complete") == 1);
        assertEquals(0, tracked.apply("vast-skip") + tracked.apply("vast-close"));

        // The close button dismisses the ad and finishes the activity, which is then taken through
        // pause, stop and destroy.
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        waitFor(() -> events.has("dismissed"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aVastAdWithoutAPlayableMediaFileFails() throws Exception {
        RFMInterstitialAd ad = new RFMInterstitialAd(RuntimeEnvironment.getApplication());
        final RFMAdsTest.Events events = new RFMAdsTest.Events();
        ad.setRFMInterstitialAdListener(events);
        // The ad answered for this app id has no playable media file.
        assertTrue(ad.requestRFMAd(request("video-nomedia")));
        waitFor(() -> events.has("failed"));
        // The request fails and never reports "received"; the log is the message.
        assertTrue(events.seen.toString(), !events.has("received"));
    }
}
