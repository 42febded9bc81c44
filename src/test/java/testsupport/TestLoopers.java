package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the paused main looper while background work (AsyncTasks, the stand-in server) goes on. */
public final class TestLoopers {
    private TestLoopers() {
    }

    /**
     * Until done holds, for at most timeoutMillis: runs the main looper (advancing its clock by
     * clockStep; a zero step runs only what is due; with null, done runs it itself), then sleeps
     * sleepMillis. Says whether done held.
     */
    public static boolean runUntil(long timeoutMillis, Duration clockStep, long sleepMillis, Callable<Boolean> done)
            throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // done is checked before any waiting, so a condition that already holds returns true at
        // once without running the looper.
        while (!done.call()) {
            // The timeout is only checked between tries, so a slow done call can run past it.
            if (System.currentTimeMillis() > end) return false;
            if (clockStep == null) {
                // done runs the looper
            } else if (clockStep.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            }
            // The sleep lets background threads move on while the main looper stays paused.
            Thread.sleep(sleepMillis);
        }
        return true;
    }

    /** Runs the main looper in 30 ms steps until done holds; fails after 10 s, naming what was sent. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        if (!runUntil(10000, Duration.ofMillis(30), 10, done)) {
            // Listing the server's requests shows what had been sent when the wait ran out.
            throw new AssertionError("timed out " + StandInServer.get().requests());
        }
    }
}
