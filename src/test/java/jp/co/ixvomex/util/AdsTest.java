/*
 * Exercises the game's ad helpers under Robolectric by issuing each call through TheGame.call and
 * then inspecting the Android views the helpers built. Every ad is addressed by an integer handle
 * that OSServiceHelpers.getHandleObject resolves to an AdServiceHelpers.AdObject, whose adParent
 * frame the frameOf helper pulls out for the assertions. The tests cover banner placement,
 * movement, hiding and removal, the switch that leaves banner frames empty, the house ad's
 * downloaded button images and its two buttons, and the rectangle ad plus an interstitial whose
 * show and close are reported back as native calls.
 */
package jp.co.ixvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.pyramid1000.R;
import standin.AdNetworks;
import standin.AssetsSite;
import testsupport.TestLoopers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void aBannerIsPlacedMovedHiddenAndRemovedByItsHandle() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        // A one-element array lets the anonymous Runnable hand the new handle back to the test
        // method, since a captured local must be final.
        final int[] handle = new int[1];
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                handle[0] = AdServiceHelpers.createAd("", 0, 300, 320, 50);
            }
        });
        FrameLayout frame = frameOf(handle[0]);
        // The banner frame is attached straight to the activity's content view, not nested inside
        // any other layout of the game.
        assertEquals(android.R.id.content, ((View) frame.getParent()).getId());
        int statusBar = MyHelpers.getStatusbarHeight();
        // The y given to createAd counts from the top of the screen, so the status bar height is
        // subtracted: with a 24-pixel bar, y 300 gives a top margin of 276.
        assertEquals(300 - statusBar, ((FrameLayout.LayoutParams) frame.getLayoutParams()).topMargin);

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // Moving applies the same status-bar offset, and hiding makes the frame INVISIBLE
                // rather than GONE, so it keeps its place in the layout.
                AdServiceHelpers.moveAd(handle[0], 0, 500, 320, 50);
                AdServiceHelpers.showAd(handle[0], false);
            }
        });
        assertEquals(500 - statusBar, ((FrameLayout.LayoutParams) frame.getLayoutParams()).topMargin);
        assertEquals(View.INVISIBLE, frame.getVisibility());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                AdServiceHelpers.removeAd(handle[0]);
            }
        });
        // After removal the frame is detached and the handle resolves to null, so a later frameOf
        // on this handle would throw.
        assertNull(frame.getParent());
        assertNull(OSServiceHelpers.getHandleObject(handle[0]));
    }

    @Test
    public void withBannerUseOffABannerFrameGetsNoBannerUntilItIsOnAgain() {
        TheGame.start(null);
        final int[] handle = new int[2];
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // The switch is read when a frame is created: a frame made while banner use is off
                // gets no banner view at all.
                AdServiceHelpers.setBannerAdUse(false);
                handle[0] = AdServiceHelpers.createAd("", 0, 0, 320, 50);
            }
        });
        FrameLayout off = frameOf(handle[0]);
        assertEquals(0, off.getChildCount());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                AdServiceHelpers.setBannerAdUse(true);
                handle[1] = AdServiceHelpers.createAd("", 0, 0, 320, 50);
            }
        });
        FrameLayout on = frameOf(handle[1]);
        assertEquals(1, on.getChildCount());
        // Turning the switch back on fills only frames created afterwards; the frame made while it
        // was off stays empty.
        assertEquals(0, off.getChildCount());
    }

    @Test
    public void theHouseAdFramesButtonsGetTheirOwnImagesAndOpenMoreAppsAndTheProApp() throws Exception {
        // The assets site is set up before the game starts, because creating the house ad starts
        // fetching its four button images into the files directory.
        AssetsSite.get();
        final MyCocos2dActivity act = TheGame.start(null).activity();
        final int[] handle = new int[1];
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                handle[0] = AdServiceHelpers.createMyCorpAd("house", 0, 0, 320, 50, 320);
            }
        });
        File[] images = {
            new File(act.getFilesDir(), "wall_icon_en_normal.png"), new File(act.getFilesDir(), "wall_icon_en_tap.png"),
            new File(act.getFilesDir(), "pro_icon_en_normal.png"), new File(act.getFilesDir(), "pro_icon_en_tap.png"),
        };
        // Polls until all four images exist or the 10000 limit runs out; the loop below then names
        // whichever file is still missing.
        TestLoopers.runUntil(10000, Duration.ZERO, 0,
                () -> images[0].exists() && images[1].exists() && images[2].exists() && images[3].exists());
        for (File image : images) {
            assertTrue(image.getName(), image.exists());
        }

        // the next frame shows the downloaded images on its buttons
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                AdServiceHelpers.removeAd(handle[0]);
                handle[0] = AdServiceHelpers.createMyCorpAd("house", 0, 0, 320, 50, 320);
            }
        });
        ImageButton moreApps = (ImageButton) act.findViewById(R.id.moreAppsButton);
        ImageButton proApp = (ImageButton) act.findViewById(R.id.proappButton);
        // Each button is expected to carry a state list drawable, which pairs its normal and tap
        // images.
        assertTrue(moreApps.getDrawable() instanceof StateListDrawable);
        assertTrue(proApp.getDrawable() instanceof StateListDrawable);

        // The pro button starts the store search for the publisher, while the more-apps button is
        // checked only through the stopBGM() call it makes on the game side after idling.
        proApp.performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals("market://search?q=pub:\"Example Publisher\"", store.getDataString());
        moreApps.performClick();
        TheGame.idle();
        assertTrue(NativeCallLog.calls().contains("stopBGM()"));
    }

    @Test
    public void theRectangleAdIsPreparedThenShownAtTheGivenHeightAndTheInterstitialReportsItsShowAndClose() throws Exception {
        // the interstitial's settings name an InMobi placement and give InMobi (11) all the weight
        standin.AdprofitFilesSite.settings().put("/ad/YOUR_ADPROFIT_INTERSTITIAL_APP_ID.tsv",
                "#--app-params ad-id-interstitial\n# inmobi_id_en = 1234\n# inmobi_id_ja = 1234\n#-end-app-params\n"
                        + "inmobi\t11\t100\t*\n");
        // The settings are stored before the game starts, so they are in place before any ad is
        // created.
        MyCocos2dActivity act = TheGame.start(null).activity();
        final int[] handle = new int[1];
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                handle[0] = AdServiceHelpers.createRectangleAd();
                AdServiceHelpers.showRectangleAd(handle[0], 0, 120, 300, 250);
            }
        });
        FrameLayout frame = frameOf(handle[0]);
        assertEquals(android.R.id.content, ((View) frame.getParent()).getId());
        // Unlike createAd, the rectangle's y of 120 becomes the top margin unchanged, with no
        // status bar subtracted.
        assertEquals(120, ((FrameLayout.LayoutParams) frame.getLayoutParams()).topMargin);
        assertEquals(1, frame.getChildCount());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                AdServiceHelpers.showInterstitial(true);
            }
        });
        final Intent[] next = {null};
        // The interstitial screen starts asynchronously, so each turn idles the game and checks
        // for a started activity, keeping the intent it finds in next[0].
        TestLoopers.runUntil(10000, null, 0, () -> {
            TheGame.idle();
            return (next[0] = shadowOf(act).getNextStartedActivity()) != null;
        });
        Intent shown = next[0];
        assertEquals("inmobi", shown.getStringExtra("standin.network"));
        TheGame.idle();
        // Showing is reported as afterInterstitialPresent(), while the dismiss callback stays
        // absent until AdNetworks.closeInterstitial() is called below.
        assertTrue(NativeCallLog.calls().contains("afterInterstitialPresent()"));
        assertFalse(NativeCallLog.calls().contains("afterInterstitialDismiss()"));

        AdNetworks.closeInterstitial();
        TheGame.idle();
        assertTrue(NativeCallLog.calls().contains("afterInterstitialDismiss()"));
    }

    /** The frame a createAd or createRectangleAd handle stands for. */
    private static FrameLayout frameOf(int handle) {
        // Casts the resolved handle object to AdObject, so this throws if the handle was removed
        // and resolves to null, or if it names a non-ad object such as a web view frame.
        return (FrameLayout) ((AdServiceHelpers.AdObject) OSServiceHelpers.getHandleObject(handle)).adParent;
    }
}
