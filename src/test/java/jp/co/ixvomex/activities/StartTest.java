/*
 * Checks how the game is started and told about its lifecycle, using TheGame and NativeCallLog: a
 * tapped link reaches the game once, even after pause and resume, and the back key is left to the
 * game. A game screen created from saved state finishes itself and goes back to the splash screen
 * instead.
 */
package jp.co.ixvomex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Collections;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.TheGame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void aTappedLinkOpensTheGameWhichIsToldOfItsLifecycleAndTheOpenedUrlOnce() {
        TheGame game = TheGame.start("jp.co.ixvomex.pyramid1000://open?stage=3");

        assertTrue(NativeCallLog.calls().contains("sendActiveController()"));
        // The opened URL must be passed exactly once during startup.
        assertEquals(1, Collections.frequency(NativeCallLog.calls(), "openedURL(jp.co.ixvomex.pyramid1000://open?stage=3)"));

        // Resuming the screen must not pass the URL again.
        game.screen.pause().resume();
        assertTrue(NativeCallLog.calls().contains("sendDeactiveController()"));
        assertEquals(1, Collections.frequency(NativeCallLog.calls(), "openedURL(jp.co.ixvomex.pyramid1000://open?stage=3)"));

        // the game decides about the back key; the stand-in does not consume it
        assertFalse(game.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(NativeCallLog.calls().contains("onBackKeyDown()"));
    }

    @Test
    public void aGameScreenRecreatedFromSavedStateGoesBackToTheLauncher() {
        Bundle saved = new Bundle();
        saved.putString("k", "v");
        // Created from a Bundle with only create, not setup, as the system does when it restores a
        // killed screen.
        MyCocos2dActivity recreated = Robolectric.buildActivity(MyCocos2dActivity.class).create(saved).get();

        assertTrue(recreated.isFinishing());
        Intent next = shadowOf(recreated).getNextStartedActivity();
        // The launcher is the SplashActivity that TheGame.start opens first.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
