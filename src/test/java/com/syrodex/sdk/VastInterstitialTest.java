package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;

import java.time.Duration;
import java.util.concurrent.Callable;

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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out " + standin.StandInServer.get().requests());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(10);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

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
        assertEquals("vast2", intent.getStringExtra("creativeType"));
        RFMVastInfo info = (RFMVastInfo) intent.getSerializableExtra("RFMVastInfo");
        // the screen is portrait: the portrait rendition, not the first one listed
        String media = DisplayAdSite.SERVER + "media/video-480x800.mp4";
        assertEquals(media, info.getBestMatchUriStr());
        assertEquals(3, info.getVASTXMLInfo().getInLine().getCreatives().getLinearCreative().getLinear()
                .getMediaFiles().getMediaFileList().size());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ActivityController<RFMActivity> controller = Robolectric.buildActivity(RFMActivity.class, intent).setup();
        final RFMActivity activity = controller.get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> site.trackedCount("vast-impression") == 1 && site.trackedCount("vast-start") == 1
                && site.trackedCount("vast-creativeView") == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitFor(() -> site.trackedCount("vast-firstQuartile") == 1);
        assertEquals(0, site.trackedCount("vast-midpoint"));

        // leaving the app pauses the video, coming back resumes it
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
        waitFor(() -> site.trackedCount("vast-pause") == 1);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> site.trackedCount("vast-resume") == 1);

        // a touch on the video is tracked and opens the landing page
        find(activity.getWindow().getDecorView(), VASTLinearCreativeView.class).performClick();
        waitFor(() -> site.trackedCount("vast-click") == 1);
        Intent browser = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DisplayAdSite.SERVER + "landing/clip-1", browser.getDataString());

        waitFor(() -> events.has("displayed"));
        assertEquals(1, site.trackedCount("vast-midpoint"));
        assertEquals(1, site.trackedCount("vast-thirdQuartile"));
        waitFor(() -> site.trackedCount("vast-complete") == 1);
        assertEquals(0, site.trackedCount("vast-skip") + site.trackedCount("vast-close"));

        find(activity.getWindow().getDecorView(), Button.class).performClick();
        waitFor(() -> events.has("dismissed"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
