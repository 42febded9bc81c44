package com.syrodex.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.TrackingEvents;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DisplayAdSite;
import testsupport.TestLoopers;

@RunWith(RobolectricTestRunner.class)
public class VASTXMLHandlerTest {
    /**
     * Only needed by VASTUtils.getBestMatchedMediaFileUri.
     */
    private Context context;

    @Before
    public void setUp() {
        DisplayAdSite.register();
        context = RuntimeEnvironment.getApplication();
    }

    /** What one handler reported: its info, or its error. */
    private static final class Outcome {
        VASTXMLInfo info;
        String error;
        int calls;
    }

    private static Outcome extract(String xml) throws Exception {
        final Outcome outcome = new Outcome();
        new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
            @Override
            public void onSuccess(VASTXMLInfo info) {
                outcome.info = info;
                outcome.calls++;
            }

            @Override
            public void onError(String message) {
                // A null message becomes "", so a non-null error always means onError ran, even
                // when it gave no text.
                outcome.error = message == null ? "" : message;
                outcome.calls++;
            }
        }).extractVastInBackground(xml, "test-agent");
        TestLoopers.runUntil(10000, Duration.ofMillis(20), 10, () -> outcome.calls != 0);
        // Idling after the first callback lets any second callback posted to the main looper run
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one callback", 1, outcome.calls);
        return outcome;
    }

    private static List<String> urls(List<Impression> impressions) {
        List<String> list = new ArrayList<String>();
        for (Impression i : impressions) list.add(i.getImpressionUrl());
        return list;
    }

    @Test
    public void wrappersAreFollowedAndEveryLevelsTrackingGathered() throws Exception {
        // Two wrappers lead to an inline ad tagged "t1".
        Outcome outcome = extract(DisplayAdSite.wrapperVast(2, "t1"));
        VASTXMLInfo info = outcome.info;
        assertNotNull(outcome.error, info);
        assertEquals(2, info.getWrapperRedirectCount());
        // Two wrapper levels plus the inline ad give three impressions.
        assertEquals(3, info.getImpressions().size());
        assertTrue(urls(info.getImpressions()).contains(DisplayAdSite.SERVER + "track/vast-impression/t1"));
        assertTrue(urls(info.getImpressions()).contains(DisplayAdSite.SERVER + "track/wrapper-impression/t1/2"));
        assertEquals(3, info.getTrackingEvents().size());
        // Tracking is kept per level with the inline ad last: index 2 of the three lists.
        TrackingEvents inline = info.getTrackingEvents().get(2);
        assertEquals(DisplayAdSite.SERVER + "track/vast-firstQuartile/t1", inline.getTrackingMapByType("firstQuartile").getTrackingUrl());
        assertEquals(1, info.getVideoClicks().size());
        assertEquals(DisplayAdSite.SERVER + "landing/t1", info.getVideoClicks().get(0).getClickThroughUrl());
        assertEquals(DisplayAdSite.SERVER + "track/vast-click/t1",
                info.getVideoClicks().get(0).getClickTrackingList().get(0).getClickTrackingUrl());

        // the streamed rendition is passed over; the one closest to the view's shape wins
        Uri portrait = VASTUtils.getBestMatchedMediaFileUri(info.getInLine(), 320, 480, context);
        assertEquals(DisplayAdSite.SERVER + "media/video-480x800.mp4", portrait.toString());
        Uri landscape = VASTUtils.getBestMatchedMediaFileUri(info.getInLine(), 640, 360, context);
        assertEquals(DisplayAdSite.SERVER + "media/video-640x360.mp4", landscape.toString());
    }

    @Test
    public void documentsThatCannotBePlayedAreErrors() throws Exception {
        // not XML, and XML that is not VAST
        assertNotNull(extract("<VAST version=\"2.0\"><Ad><InLine>").error);
        assertNotNull(extract("<html><body>no ad</body></html>").error);
        // a VAST answer without an ad
        assertNotNull(extract("<VAST version=\"2.0\"></VAST>").error);
        // a wrapper that leads to a broken document
        assertNotNull(extract("<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI>" + DisplayAdSite.SERVER
                + "vast/broken</VASTAdTagURI></Wrapper></Ad></VAST>").error);
        // five wrappers are followed, a sixth is not
        assertNotNull(extract(DisplayAdSite.wrapperVast(5, "t2")).info);
        Outcome tooDeep = extract(DisplayAdSite.wrapperVast(6, "t3"));
        assertTrue(tooDeep.error, tooDeep.error.contains("too many redirects"));
        // no media file that can be played
        VASTXMLInfo noMedia = extract(DisplayAdSite.noMediaVast("t4")).info;
        assertNull(VASTUtils.getBestMatchedMediaFileUri(noMedia.getInLine(), 320, 480, context));
        // a media file that gives no type is passed over, not a failure
        VASTXMLInfo untyped = extract("<VAST version=\"2.0\"><Ad id=\"t5\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile delivery=\"progressive\">" + DisplayAdSite.SERVER + "media/video-320x480</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + DisplayAdSite.SERVER + "media/video-640x360.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").info;
        // The untyped file is skipped even though its name suggests the portrait shape closer to
        // 320x480, so the landscape one is chosen.
        assertEquals(DisplayAdSite.SERVER + "media/video-640x360.mp4",
                VASTUtils.getBestMatchedMediaFileUri(untyped.getInLine(), 320, 480, context).toString());
    }
}
