/*
 * Drives the dialog helpers in MyHelpers under Robolectric: each test opens a dialog through
 * TheGame.call, clicks it through the shadow objects, idles the game and then reads the newest
 * native callback from NativeCallLog. Alerts report which button was pressed, the review and
 * support menus either start a store or mail intent or tell the game the user declined, and the
 * toast and progress helpers are checked for duplicate suppression and dismissal.
 */
package jp.co.ixvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.activities.MyCocos2dActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Store link handed to the review helpers and expected back unchanged as the data of the
     * started intent.
     */
    private static final String STORE = "market://details?id=jp.co.ixvomex.pyramid1000";

    @Test
    public void theGamesAlertTellsItWhichButtonWasPressed() {
        TheGame.start(null);
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showAlert("Quit?", "The game will end.", "Yes", "No");
            }
        });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The game will end.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button callback reaches the game asynchronously, so the game is idled before the log
        // is read.
        TheGame.idle();
        assertEquals("showAlertCallback(true)", last());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showAlert("Note", "Only one button.", "", "Close");
            }
        });
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty positive label leaves the positive button hidden, so only the negative button
        // can answer, and it reports false.
        assertFalse(alert.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TheGame.idle();
        assertEquals("showAlertCallback(false)", last());
    }

    @Test
    public void theReviewPromptOpensTheStoreOrTellsTheGameNotNow() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showReviewAlert(STORE);
            }
        });
        // Item 1 of the review list opens the store and reports true; in the second round item 3
        // is the choice that reports false.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TheGame.idle();
        assertEquals(STORE, shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals("showReviewCallback(true)", last());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showReviewAlert(STORE);
            }
        });
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        TheGame.idle();
        assertEquals("showReviewCallback(false)", last());
    }

    @Test
    public void theSupportMenuReviewsOrWritesTheSupportMail() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showSupportReviewAlert(STORE);
            }
        });
        // In the support menu item 1 takes the same review path, while item 2 writes a mail
        // instead.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TheGame.idle();
        assertEquals(STORE, shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals("showReviewCallback(true)", last());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.showSupportReviewAlert(STORE);
            }
        });
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        TheGame.idle();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Support request: Pyramid 1000", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the app version, the same 1.0 that getAppVersion returns.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1.0"));
    }

    @Test
    public void toastsRepeatOnlyAfterAPauseAndProgressComesAndGoes() {
        TheGame.start(null);
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // Two identical toasts in a row count once, so these three calls show two toasts
                // and the latest one reads "Loaded".
                MyHelpers.toast("Saved");
                MyHelpers.toast("Saved");
                MyHelpers.toast("Loaded");
                MyHelpers.showProgressDialog("Loading", false);
                // A second progress dialog opens while the first is still up, which the loop at
                // the end of the test checks for.
                MyHelpers.showProgressDialog("Loading more", false);
            }
        });
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = MyHelpers.progressDialog;
        assertTrue(progress.isShowing());

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                MyHelpers.dismissProgressDialog();
            }
        });
        assertFalse(progress.isShowing());
        // the first of two overlapping progress dialogs is not left on screen
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /**
     * Returns the newest logged native call, or null when nothing has been logged yet.
     */
    private static String last() {
        java.util.List<String> calls = NativeCallLog.calls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
