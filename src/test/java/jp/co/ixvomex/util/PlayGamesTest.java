/*
 * Tests the Google Play Games path of OSServiceHelpers and MyCocos2dActivity: sign-in at start,
 * leaderboard and achievement updates, opening the board and achievement screens, and backup and
 * restore through snapshots. GoogleApiClient.setConnectionFailure sets a static connection result
 * that later connections use, so a test can make sign-in fail, and the @After method puts it back.
 * Sign-in results reach the game as afterSignIn calls in NativeCallLog, and screens are found
 * among the activities the game started.
 */
package jp.co.ixvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.pyramid1000.R;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @After
    public void connectAgain() {
        // The connection result is static and outlives the test, so resetting it keeps a failure
        // set by one test from breaking sign-in in the next.
        GoogleApiClient.setConnectionFailure(ConnectionResult.SUCCESS);
    }

    @Test
    public void theGameSignsInPostsScoresAndOpensTheBoardItAskedForWhileSignedOut() {
        TheGame game = TheGame.start(null);
        MyCocos2dActivity act = game.activity();
        // Starting the game signs in without any call from the test, which logs afterSignIn with
        // an empty second argument.
        assertTrue(NativeCallLog.calls().contains("afterSignIn(true, )"));

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.postToGoogleLeaderBoard("board.best", 1200);
                OSServiceHelpers.unlockAchievementItem("ach.first");
                OSServiceHelpers.incrementAchievementItem("ach.hundred", 7);
                // Score, unlock and increment are made before signing out, so all three go through
                // while connected.
                OSServiceHelpers.signOutGoogle();
            }
        });
        assertEquals(Long.valueOf(1200), Games.Leaderboards.scores().get("board.best"));
        assertTrue(Games.Achievements.unlocked().contains("ach.first"));
        assertEquals(Integer.valueOf(7), Games.Achievements.steps().get("ach.hundred"));
        assertFalse(act.isSignedIn());

        // The log is cleared so that the afterSignIn checked below can only come from the
        // leaderboard request.
        NativeCallLog.clear();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // Asked for while signed out, the board request signs in again and then opens the
                // board screen, titled with the board id.
                OSServiceHelpers.showGoogleLeaderBoard("board.best");
            }
        });
        Intent shown = nextGamesScreen(act);
        assertEquals("Leaderboard board.best", shown.getStringExtra("title"));
        assertTrue(NativeCallLog.calls().contains("afterSignIn(true, )"));

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.showGoogleAchivement();
            }
        });
        assertEquals("Achievements", nextGamesScreen(act).getStringExtra("title"));
    }

    @Test
    public void aFailedConnectionShowsTheErrorAndKeepsTheAskedBoardForTheNextSignIn() {
        GoogleApiClient.setConnectionFailure(ConnectionResult.NETWORK_ERROR);
        TheGame game = TheGame.start(null);
        MyCocos2dActivity act = game.activity();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A failed connection shows an alert whose message is the signin_other_error string, and
        // the player stays signed out.
        assertEquals(act.getString(R.string.signin_other_error), shadowOf(dialog).getMessage().toString());
        assertFalse(act.isSignedIn());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.showGoogleLeaderBoard("board.week");
            }
        });
        // While sign-in keeps failing the board screen is not opened, yet the request is kept.
        assertNull(nextGamesScreen(act));
        assertFalse(NativeCallLog.calls().contains("afterSignIn(true, )"));

        GoogleApiClient.setConnectionFailure(ConnectionResult.SUCCESS);
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.signInGoogle();
            }
        });
        assertTrue(NativeCallLog.calls().contains("afterSignIn(true, )"));
        // Once sign-in succeeds, the board requested earlier opens without being asked for again.
        assertEquals("Leaderboard board.week", nextGamesScreen(act).getStringExtra("title"));
    }

    @Test
    public void aBackupIsRestoredThroughTheSnapshotAndARestoreWithoutOneFails() throws Exception {
        TheGame game = TheGame.start(null);
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // With no snapshot saved yet, restore reports false with null data.
                OSServiceHelpers.restoreGoogle();
            }
        });
        // Backup and restore answer asynchronously, so each result is awaited before it is
        // asserted.
        TheGame.awaitCall("afterRestore(false, null)");
        assertTrue(NativeCallLog.calls().contains("afterRestore(false, null)"));

        // Cover image written as an 8 by 8 PNG in the files directory; backupGoogle takes its
        // absolute path together with the JSON to save.
        final File cover = new File(game.activity().getFilesDir(), "cover.png");
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(cover);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.backupGoogle(cover.getAbsolutePath(), "{\"coins\":42}");
            }
        });
        TheGame.awaitCall("afterBackup(true)");
        assertTrue(NativeCallLog.calls().contains("afterBackup(true)"));
        // The backup is stored as the snapshot named backup1.
        assertNotNull(Games.Snapshots.saved("backup1"));

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.restoreGoogle();
            }
        });
        TheGame.awaitCall("afterRestore(true, {\"coins\":42})");
        assertTrue(NativeCallLog.calls().contains("afterRestore(true, {\"coins\":42})"));

        // signed out, both report failure to the game
        NativeCallLog.clear();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.signOutGoogle();
            }
        });
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.backupGoogle(cover.getAbsolutePath(), "{\"coins\":43}");
                OSServiceHelpers.restoreGoogle();
            }
        });
        TheGame.awaitCall("afterBackup(false)");
        // Signed out, backup reports false and restore reports false, while the data restore hands
        // over is still {"coins":42}, not the 43 given to the failed backup.
        TheGame.awaitCall("afterRestore(false, {\"coins\":42})");
        assertTrue(NativeCallLog.calls().contains("afterBackup(false)"));
        assertTrue(NativeCallLog.calls().contains("afterRestore(false, {\"coins\":42})"));
    }

    /** The next Play Games screen that the game screen opened, or null. */
    private static Intent nextGamesScreen(MyCocos2dActivity act) {
        // Drains started activities in order, skipping any not aimed at GamesScreen; skipped
        // intents are consumed, so a later call will not see them.
        Intent started;
        while ((started = shadowOf(act).getNextStartedActivity()) != null) {
            if (GamesScreen.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
