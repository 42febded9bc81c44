package jp.co.ixvomex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.cocos2dx.cpp.NativeCallLog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.activities.SplashActivity;
import standin.StandInServer;
import standin.StartApp;
import testsupport.TestLoopers;

/**
 * For the tests: the program started as Android starts it (launcher, then the screen it opens),
 * and the game's calls into Java made from the game's own thread, as the engine makes them.
 */
public final class TheGame {
    public final ActivityController<MyCocos2dActivity> screen;

    private TheGame(ActivityController<MyCocos2dActivity> screen) {
        this.screen = screen;
    }

    /** Launches the app, or opens it with this URL as a tapped link does, and brings the game screen up. */
    public static TheGame start(String url) {
        // The result is dropped; the call comes first so whatever get() sets up is in place before
        // the launch.
        StandInServer.get();
        Intent launch = StartApp.opening(url);
        // The launch must land on SplashActivity, as a launcher tap or a link does.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class), launch.getComponent());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The log is cleared after the splash, so it holds only calls made from the game screen
        // on.
        NativeCallLog.clear();
        TheGame game = new TheGame(Robolectric.buildActivity(MyCocos2dActivity.class, next).setup());
        // Lets the work posted during setup run before the test looks.
        idle();
        return game;
    }

    public MyCocos2dActivity activity() {
        return screen.get();
    }

    /** Makes a call from the game's thread, as the engine calls the static helpers, then lets the UI run. */
    public static void call(final Runnable call) {
        final Throwable[] failure = new Throwable[1];
        // The thread carries the engine's thread name, so code that checks the current thread sees
        // the same name.
        Thread gl = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable t) {
                    // A failure on this thread would not fail the test, so it is kept and rethrown
                    // on the test thread.
                    failure[0] = t;
                }
            }
        }, "GLThread");
        gl.start();
        try {
            gl.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        // Runs the UI work the call posted before the caller asserts.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads to have told the game this call. */
    public static void awaitCall(String call) {
        try {
            TestLoopers.runUntil(10000, Duration.ZERO, 20, () -> NativeCallLog.calls().contains(call));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
