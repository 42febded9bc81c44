/*
 * Drives the game's share requests under Robolectric: each test starts TheGame, asks SNSHelpers to
 * share on Twitter, Facebook, LINE or mail, then plays the screen that opens and checks what
 * reached TwitterSite or Request.feed, the toasts, NativeCallLog and AdNetworks' share log. The
 * helpers open and back move the foreground between the game and a share screen, so lifecycle
 * calls run in a fixed order. The Twitter sign-in is played by fetching the authorization URL and
 * handing its redirect to OAuthActivity. until polls the looper wherever an answer comes from
 * background work, and static flags are reset before each test.
 */
package jp.co.ixvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.activities.FacebookActivity;
import jp.co.ixvomex.activities.OAuthActivity;
import jp.co.ixvomex.activities.TwitterActivity;
import jp.co.ixvomex.pyramid1000.R;
import standin.AdNetworks;
import standin.TwitterSite;
import testsupport.TestLoopers;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * The link passed with every share; a tweet gets it appended to the text, a Facebook post
     * carries it in the link field.
     */
    private static final String LINK = "http://game.example/p";

    private final TwitterSite twitterSite = TwitterSite.get();

    /**
     * Resets the static flags and records the tests set or fill (refused Twitter or Facebook
     * login, failing posts, the feed, the ad log); they outlive a single test and would otherwise
     * leak into the next one.
     */
    @Before
    public void signedOutEverywhere() {
        twitterSite.refuse = false;
        Session.setActiveSession(null);
        Session.loginRefused = false;
        Request.postsFail = false;
        Request.feed.clear();
        AdNetworks.reset();
    }

    @Test
    public void twitterSignsInThroughTheBrowserTweetsTheTextWithTheLinkAndLogsOut() throws Exception {
        TheGame game = TheGame.start(null);
        ActivityController<TwitterActivity> screen = share(game, SNSHelpers.POST_TWITTER, "Stage 3 cleared! ", TwitterActivity.class);
        TwitterActivity twitter = screen.get();
        // The text arrives unchanged, trailing space included, so the link can follow it directly
        // in the tweet.
        assertEquals("Stage 3 cleared! ", text(twitter, R.id.inputText));
        // The counter is 114 minus the text length: this 17-character text leaves 97, and the
        // empty text in aTweetWithoutTextStartsEmpty leaves 114.
        assertEquals("97", text(twitter, R.id.tweetCount));
        // Send stays off until an account is signed in.
        assertFalse(twitter.findViewById(R.id.sendButton).isEnabled());

        // not signed in: the browser goes to the authorization page, which returns to the app
        Intent browser = until(() -> shadowOf(twitter).getNextStartedActivity());
        // Paused as it would be while the browser is in front; it is resumed only after
        // OAuthActivity has finished.
        screen.pause();
        // browse reads the authorization page's redirect instead of following it, and that
        // Location becomes the URI the browser would open.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser.getDataString())));
        // Resolving through the package manager checks that the manifest's intent filters route
        // this redirect to OAuthActivity.
        assertEquals(OAuthActivity.class.getName(),
                twitter.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, redirect).setup().get();
        // OAuthActivity finishes only after background work completes, so the wait polls instead
        // of idling once.
        until(() -> oauth.isFinishing() ? true : null);
        screen.resume();
        // After resume the account label shows the user name the sign-in saved.
        assertEquals("@standin_user", text(twitter, R.id.accountText));

        twitter.findViewById(R.id.sendButton).performClick();
        // The tweet is posted in the background and the screen finishes afterwards, so the wait
        // polls for finishing.
        until(() -> twitter.isFinishing() ? true : null);
        List<String> statuses = twitterSite.statuses();
        // signedOutEverywhere does not clear statuses, so only the newest one is compared.
        assertEquals("Stage 3 cleared! " + LINK, statuses.get(statuses.size() - 1));
        assertEquals(twitter.getString(R.string.msg_tweet_succeeded), ShadowToast.getTextOfLatestToast());
        // A successful share calls the native review callback with true and logs a share with the
        // service's method name.
        assertTrue(NativeCallLog.calls().contains("showReviewCallback(true)"));
        assertTrue(AdNetworks.logged().toString().contains("logShare(null, {method=Twitter})"));

        // the next visit is signed in; logging out asks first
        back(game, screen);
        // The token saved by the first visit signs this screen in at once.
        TwitterActivity again = share(game, SNSHelpers.POST_TWITTER, "Again", TwitterActivity.class).get();
        assertEquals("@standin_user", text(again, R.id.accountText));
        again.findViewById(R.id.accountButton).performClick();
        // idle lets the confirmation dialog show before its positive button is pressed.
        TheGame.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TheGame.idle();
        assertTrue(again.isFinishing());
        // Confirming logs out and closes the screen.
        assertFalse(TwitterActivity.isLoggedIn(again));
    }

    @Test
    public void facebookPostsTheEditedTextWithTheLinkToTheFeedAndLogsOut() {
        TheGame game = TheGame.start(null);
        ActivityController<FacebookActivity> screen = share(game, SNSHelpers.POST_FACEBOOK, "Stage 3 cleared!", FacebookActivity.class);
        FacebookActivity facebook = screen.get();
        // The account label is filled only after the main looper runs, so idle comes before the
        // check.
        TheGame.idle();
        assertEquals("@" + Session.userName, text(facebook, R.id.accountText));
        assertEquals("Stage 3 cleared!", text(facebook, R.id.inputText));

        // the user looks at another app and comes back before sending
        screen.pause().resume();
        ((EditText) facebook.findViewById(R.id.inputText)).setText("Stage 3 cleared in 2 minutes!");
        facebook.findViewById(R.id.sendButton).performClick();
        TheGame.idle();

        // Sending adds the publish_actions permission to the active session before the post is
        // made.
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals(1, Request.feed.size());
        // Exactly one feed entry, carrying the edited message, LINK, and the title and description
        // strings from resources.
        Bundle post = Request.feed.get(0);
        assertEquals("Stage 3 cleared in 2 minutes!", post.getString("message"));
        assertEquals(LINK, post.getString("link"));
        assertEquals(facebook.getString(R.string.facebook_linkshare_title), post.getString("name"));
        assertEquals(facebook.getString(R.string.facebook_linkshare_description), post.getString("description"));
        assertTrue(facebook.isFinishing());
        assertEquals(facebook.getString(R.string.msg_facebook_succeeded), ShadowToast.getTextOfLatestToast());
        assertTrue(NativeCallLog.calls().contains("showReviewCallback(true)"));
        assertTrue(AdNetworks.logged().toString().contains("logShare(null, {method=Facebook})"));

        back(game, screen);
        FacebookActivity again = share(game, SNSHelpers.POST_FACEBOOK, "Again", FacebookActivity.class).get();
        again.findViewById(R.id.accountButton).performClick();
        TheGame.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TheGame.idle();
        assertTrue(again.isFinishing());
        // Logging out closes the active session and removes the saved user name from the facebook
        // preferences.
        assertTrue(Session.getActiveSession().isClosed());
        assertNull(again.getSharedPreferences("facebook", Context.MODE_PRIVATE).getString("facebook_user_name", null));
    }

    @Test
    public void lineGetsTheTextAndLinkWhenInstalled() {
        TheGame game = TheGame.start(null);
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        ComponentName lineScreen = new ComponentName(line.packageName, line.packageName + ".Share");
        // Without the package and an activity whose filter takes VIEW intents with the line
        // scheme, postSNS finds no handler and shows the not-installed alert, as the next test
        // checks.
        shadowOf(game.activity().getPackageManager()).installPackage(line);
        shadowOf(game.activity().getPackageManager()).addActivityIfNotPresent(lineScreen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("line");
        shadowOf(game.activity().getPackageManager()).addIntentFilterForActivity(lineScreen, filter);

        TheGame.call(() -> SNSHelpers.postSNS(SNSHelpers.POST_LINE, "Stage 3 cleared! ", LINK));
        Intent intent = shadowOf(game.activity()).getNextStartedActivity();
        // Text and link are joined and form-encoded: spaces become +, ! becomes %21, : and /
        // become %3A and %2F.
        assertEquals("line://msg/text/Stage+3+cleared%21+http%3A%2F%2Fgame.example%2Fp", intent.getDataString());
        assertTrue(NativeCallLog.calls().contains("showReviewCallback(true)"));
        assertTrue(AdNetworks.logged().toString().contains("logShare(null, {method=LINE})"));
    }

    @Test
    public void withoutLineTheUserIsToldItIsNotInstalled() {
        TheGame game = TheGame.start(null);
        TheGame.call(() -> SNSHelpers.postSNS(SNSHelpers.POST_LINE, "Stage 3 cleared! ", LINK));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.activity().getString(R.string.msg_not_install_line), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(game.activity()).getNextStartedActivity());
        // No share happened, so the review callback must not have been called with true.
        assertFalse(NativeCallLog.calls().contains("showReviewCallback(true)"));
    }

    @Test
    public void mailOpensTheComposerWithTheSubjectAndTheBodyWithItsHashTag() {
        TheGame game = TheGame.start(null);
        TheGame.call(() -> SNSHelpers.postMail("Pyramid 1000", "My score: 900 ", "#pyramid1000"));
        Intent mail = shadowOf(game.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Pyramid 1000", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the text followed directly by the hash tag, so the text's trailing space
        // separates them.
        assertEquals("My score: 900 #pyramid1000", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTweetWithoutTextStartsEmpty() {
        TheGame game = TheGame.start(null);
        // A saved token makes the screen open signed in.
        signedInToTwitter(game.activity(), "standin_user");
        // A null text gives an empty input and the full count of 114.
        ActivityController<TwitterActivity> twitter = share(game, SNSHelpers.POST_TWITTER, null, TwitterActivity.class);
        assertEquals("", text(twitter.get(), R.id.inputText));
        assertEquals("114", text(twitter.get(), R.id.tweetCount));
        back(game, twitter);

        // postTwitter called directly with null text opens the same screen with the same count.
        TheGame.call(() -> SNSHelpers.postTwitter(null, LINK));
        TwitterActivity direct = open(game, TwitterActivity.class).get();
        assertEquals("114", text(direct, R.id.tweetCount));
    }

    @Test
    public void withoutAConnectionNothingOpensOrIsSent() {
        TheGame game = TheGame.start(null);
        ConnectivityManager cm = (ConnectivityManager) game.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        String noConnection = game.activity().getString(R.string.msg_no_connection);

        ActivityController<FacebookActivity> facebook = share(game, SNSHelpers.POST_FACEBOOK, "Stage 3", FacebookActivity.class);
        TheGame.idle();
        // The network is removed only after the screen opened while connected, so the check under
        // test is the one made on send.
        shadowOf(cm).setActiveNetworkInfo(null);
        facebook.get().findViewById(R.id.sendButton).performClick();
        TheGame.idle();
        assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
        assertTrue(Request.feed.isEmpty());
        // Nothing is posted and the screen stays open for another try.
        assertFalse(facebook.get().isFinishing());
        back(game, facebook);

        // Offline, the share requests themselves are turned away with the toast and no screen
        // starts.
        for (int sns : new int[] {SNSHelpers.POST_TWITTER, SNSHelpers.POST_FACEBOOK}) {
            // Clears the toast so the assertion sees the one shown by this pass, not the previous
            // one.
            ShadowToast.reset();
            // sns is a fresh variable on each pass of the enhanced for loop, so the lambda can
            // capture it.
            TheGame.call(() -> SNSHelpers.postSNS(sns, "Stage 3", LINK));
            assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(game.activity()).getNextStartedActivity());
        }
    }

    @Test
    public void aFailedPostIsReportedAndTheScreenStays() {
        TheGame game = TheGame.start(null);
        // a token the service no longer knows
        signedInToTwitter(game.activity(), "expired");
        ActivityController<TwitterActivity> twitter = share(game, SNSHelpers.POST_TWITTER, "Stage 3", TwitterActivity.class);
        // Counted before sending because the list keeps tweets from earlier tests; an unchanged
        // count shows nothing was posted.
        int tweets = twitterSite.statuses().size();
        twitter.get().findViewById(R.id.sendButton).performClick();
        String failed = twitter.get().getString(R.string.msg_tweet_failed);
        // The failure toast appears after background work, so the wait polls for it.
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(twitter.get().isFinishing());
        assertEquals(tweets, twitterSite.statuses().size());
        back(game, twitter);

        // Every Facebook post fails from here on.
        Request.postsFail = true;
        FacebookActivity facebook = share(game, SNSHelpers.POST_FACEBOOK, "Stage 3", FacebookActivity.class).get();
        TheGame.idle();
        facebook.findViewById(R.id.sendButton).performClick();
        TheGame.idle();
        assertEquals(facebook.getString(R.string.msg_facebook_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(facebook.isFinishing());
        assertTrue(Request.feed.isEmpty());
        // Neither failed share calls the review callback with true.
        assertFalse(NativeCallLog.calls().contains("showReviewCallback(true)"));
    }

    @Test
    public void aRefusedLoginSavesNoAccount() throws Exception {
        TheGame game = TheGame.start(null);
        // The sign-in is refused at the authorization page; OAuthActivity still gets the redirect
        // and must finish without saving an account.
        twitterSite.refuse = true;
        ActivityController<TwitterActivity> twitter = share(game, SNSHelpers.POST_TWITTER, "Stage 3", TwitterActivity.class);
        Intent browser = until(() -> shadowOf(twitter.get()).getNextStartedActivity());
        twitter.pause();
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser.getDataString())))).setup().get();
        until(() -> oauth.isFinishing() ? true : null);
        twitter.resume();
        assertFalse(TwitterActivity.isLoggedIn(oauth));
        assertFalse(twitter.get().findViewById(R.id.sendButton).isEnabled());
        // the app's process was restarted while the browser was open: the return signs in nobody
        TwitterActivity.twitter = null;
        // A redirect with a verifier but no sign-in in progress must still finish without logging
        // anyone in.
        OAuthActivity late = Robolectric.buildActivity(OAuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.ixvomex.pyramid1000://twitter?oauth_verifier=v1"))).setup().get();
        until(() -> late.isFinishing() ? true : null);
        assertFalse(TwitterActivity.isLoggedIn(late));
        back(game, twitter);

        // A refused Facebook login shows the login-failed toast and closes the screen.
        Session.loginRefused = true;
        FacebookActivity facebook = share(game, SNSHelpers.POST_FACEBOOK, "Stage 3", FacebookActivity.class).get();
        TheGame.idle();
        assertEquals(facebook.getString(R.string.msg_facebook_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(facebook.isFinishing());
    }

    /** The game asks for a share; the screen it opens comes up. */
    private static <T extends Activity> ActivityController<T> share(TheGame game, int sns, String text, Class<T> type) {
        TheGame.call(() -> SNSHelpers.postSNS(sns, text, LINK));
        return open(game, type);
    }

    /**
     * Takes the intent the game started, fails if there is none or it targets another class, sends
     * the game to the background and builds the screen through setup, which creates, starts and
     * resumes it.
     */
    private static <T extends Activity> ActivityController<T> open(TheGame game, Class<T> type) {
        Intent next = shadowOf(game.activity()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The game is paused and stopped here so that back can later restart and resume it.
        game.screen.pause().stop();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The screen closes and the game comes back to the front. */
    private static void back(TheGame game, ActivityController<?> screen) {
        screen.pause().stop().destroy();
        // restart then resume matches the stop done in open; idle runs whatever the game posts on
        // coming back.
        game.screen.restart().resume();
        TheGame.idle();
    }

    /** The browser opens the page, on which the user answers; returns where it sends the browser. */
    private static String browse(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The redirect is read rather than followed, since it must reach OAuthActivity as an
        // intent.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    private static void signedInToTwitter(Context context, String token) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("t4jdata", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the screen opened next already finds the token.
        prefs.putString("token", token).putString("token_secret", "secret").putString("user_name", "standin_user").commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper and background work run until there is a result. */
    private static <T> T until(Supplier<T> result) {
        // Carries the result out of the lambda, which cannot assign a local variable.
        final AtomicReference<T> value = new AtomicReference<T>();
        boolean got;
        try {
            // A null clock step leaves running the looper to the lambda, which idles the game on
            // each pass; at most 10 s, 20 ms between passes.
            got = TestLoopers.runUntil(10000, null, 20, () -> {
                TheGame.idle();
                value.set(result.get());
                return value.get() != null;
            });
        } catch (Exception e) {
            // Checked exceptions from runUntil are rethrown unchecked, so until needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
        if (!got) {
            // A result still null after 10 s fails the test.
            throw new AssertionError("timed out");
        }
        return value.get();
    }
}
