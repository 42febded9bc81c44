package jp.co.ixvomex.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.MyHelpers;
import jp.co.ixvomex.util.OSServiceHelpers;
import standin.WebApiSite;
import testsupport.MediaStoreFixture;
import testsupport.TestLoopers;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardActivityTest {
    private WebApiSite site;
    private TheGame game;
    private final List<String> backups = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        site = WebApiSite.get();
        // The app id the game registers with; an empty value makes the site refuse registration.
        System.setProperty("mygame.appId", "1");
        // Reset so that an agreement made in another test does not carry over through the static
        // field.
        ReflectionHelpers.setStaticField(LeaderBoardActivity.class, "rankingAgreed", false);
        // the device's backup service: records each package whose data changed
        Class<?> service = Class.forName("android.app.backup.IBackupManager");
        ReflectionHelpers.setStaticField(BackupManager.class, "sService",
                Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, m, args) -> {
                    if (m.getName().equals("dataChanged")) backups.add((String) args[0]);
                    // Any other service method returns a default of the type it declares.
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
                }));
        game = TheGame.start(null);
        // Cleared after the game starts, so that only changes made during the test are counted.
        backups.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("mygame.appId");
    }

    /** The game's call on its own thread, then the screen it started. */
    private LeaderBoardActivity open(Runnable call) {
        TheGame.call(call);
        // The intent the game's activity started is used to build the screen, as the system would.
        Intent started = shadowOf(game.activity()).getNextStartedActivity();
        return Robolectric.buildActivity(LeaderBoardActivity.class, started).setup().get();
    }

    /** A user the server knows, who agreed to the terms on this device. */
    private String registered() {
        // The user count keeps each id unique within a run.
        String userId = "agreed" + site.users.size();
        site.users.put(userId, "1");
        MyHelpers.getSharedPreferencesPrivate().edit().putString("rankingUserId", userId)
                .putBoolean("rankingAgreement", true).commit();
        return userId;
    }

    private static WebView webView(LeaderBoardActivity act) {
        return (WebView) act.findViewById(R.id.webview);
    }

    private static String lastUrl(LeaderBoardActivity act) {
        return shadowOf(webView(act)).getLastLoadedUrl();
    }

    private static String awaitUrl(LeaderBoardActivity act, String part) throws Exception {
        TestLoopers.runUntil(10000, Duration.ZERO, 20, () -> lastUrl(act) != null && lastUrl(act).contains(part));
        assertTrue(lastUrl(act), lastUrl(act) != null && lastUrl(act).contains(part));
        return lastUrl(act);
    }

    /**
     * Plays the web view's part for the page it was last told to load: fetches it from the stand-in,
     * answering the server's basic auth with what the app's client proceeds with, then tells the
     * client the page finished. Returns the page.
     */
    private static String show(LeaderBoardActivity act) throws Exception {
        final WebView view = webView(act);
        String url = lastUrl(act);
        act.webViewClient.onPageStarted(view, url, null);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // On 401 the client is asked for credentials through the handler, and the page is fetched
        // again with them as a Basic header.
        if (con.getResponseCode() == 401) {
            final String[] given = new String[2];
            act.webViewClient.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
                @Override
                public void proceed(String user, String password) {
                    given[0] = user;
                    given[1] = password;
                }
            }, con.getURL().getHost(), "wapi");
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("Authorization", okhttp3.Credentials.basic(given[0], given[1]));
        }
        assertEquals(url, 200, con.getResponseCode());
        InputStream in = con.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) page.write(b, 0, n);
        in.close();
        // Reported only after the body is read, as a real view would, then the game thread is
        // idled so that any work it queued runs.
        act.webViewClient.onPageFinished(view, url);
        TheGame.idle();
        return page.toString("UTF-8");
    }

    /** Taps the page's link with this text, as the web view hands a tapped link to its client. */
    private static void tap(LeaderBoardActivity act, String page, String text) {
        // The text is inserted into the pattern as a regular expression, unescaped.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
        assertTrue(text + " in " + page, m.find());
        // Relative links are resolved against the ranking host.
        String href = m.group(1).startsWith("/") ? "http://ranking.example" + m.group(1) : m.group(1);
        act.webViewClient.shouldOverrideUrlLoading(webView(act), href);
        TheGame.idle();
    }

    private static int visibility(Activity act, int id) {
        return act.findViewById(id).getVisibility();
    }

    private static boolean selected(Activity act, int bar, int tab) {
        return act.findViewById(bar).findViewById(tab).isSelected();
    }

    private static File photo(Activity act) throws Exception {
        // A 300 by 200 photo, larger than the profile image size seen in the upload test.
        return MediaStoreFixture.writePhoto(new File(act.getCacheDir(), "me.png"), 300, 200, Color.BLUE);
    }

    /** Through the page's upload link, the permission and the picker, to the picked photo coming back. */
    private static void pickPhoto(LeaderBoardActivity act) throws Exception {
        MediaStoreFixture.photo = photo(act).getAbsolutePath();
        // Registers the fixture as the media store so that the picked uri can be resolved.
        Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);
        act.webViewClient.shouldOverrideUrlLoading(webView(act), "app://image/upload/");
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // Grants the permission that the upload link asked for, which leads to the document
        // picker.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, MediaStoreFixture.picked("image:42"));
    }

    private static String awaitAlert() throws Exception {
        TestLoopers.runUntil(10000, Duration.ZERO, 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("an alert", alert);
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void firstUseRegistersAgreesThenPostsTheScoreAndBacksUpEachChange() throws Exception {
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivity("b1", "1200"));

        // Without a stored user, the screen registers one and then loads the terms page.
        String first = awaitUrl(act, "/first/");
        String userId = MyHelpers.getSharedPreferencesPrivate().getString("rankingUserId", null);
        assertEquals("1", site.users.get(userId));
        // The page path holds the language, the user id, app id 1, the board and the page name.
        assertEquals("http://ranking.example/ranking/en/" + userId + "/1/b1/first/", first);
        // The tabs stay hidden until the terms are agreed.
        assertEquals(View.GONE, visibility(act, R.id.tabBarLayout));

        tap(act, show(act), "Agree");
        assertTrue(lastUrl(act).endsWith("/welcome/"));
        String welcome = show(act);
        assertTrue(MyHelpers.getSharedPreferencesPrivate().getBoolean("rankingAgreement", false));
        assertEquals(View.VISIBLE, visibility(act, R.id.tabBarLayout));
        // One backup request per change, the user id and then the agreement, both for this
        // package.
        assertEquals(2, backups.size());
        assertEquals(act.getPackageName(), backups.get(1));

        // the welcome page's board link brings up the board with the score that the game gave
        tap(act, welcome, "Ranking");
        // A board is shown as kind 5; reg=1 and the score the game passed make the page register
        // the score.
        assertEquals("http://ranking.example/ranking/en/" + userId + "/b1/5/leader_board/?reg=1"
                + "&access_key=ACCESS_KEY_PLACEHOLDER&score=1200", lastUrl(act));
        assertTrue(show(act).contains(userId + " 1200"));
        assertEquals(Long.valueOf(1200), site.scores.get("b1").get(userId));
        assertEquals(View.VISIBLE, visibility(act, R.id.naviUpButton));
    }

    @Test
    public void theBoardNavigatesByTabsUpAndBackAndCloses() throws Exception {
        String userId = registered();
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivityKey("b2", "k9"));
        // The key given by the game is passed on to the board page.
        assertEquals("http://ranking.example/ranking/en/" + userId + "/b2/5/leader_board/?key=k9", lastUrl(act));
        show(act);
        assertEquals(View.VISIBLE, visibility(act, R.id.naviUpButton));
        assertTrue(selected(act, R.id.tabBarLayout, R.id.tabRanking));

        // Up leads from a board to the board list, which hides the up button and selects the games
        // tab.
        act.onClickUp(null);
        assertTrue(show(act).contains("Board b2"));
        assertEquals("http://ranking.example/ranking/en/" + userId + "/1/board_list/?key=k9", lastUrl(act));
        assertEquals(View.GONE, visibility(act, R.id.naviUpButton));
        assertTrue(selected(act, R.id.tabBarLayout, R.id.tabGames));
        // a board link (kind 1) is shown as kind 5
        tap(act, show(act), "Board b2");
        assertEquals("http://ranking.example/ranking/en/" + userId + "/b2/5/leader_board/", lastUrl(act));

        act.onClickToApps(null);
        assertTrue(show(act).contains("Game 1"));
        assertTrue(selected(act, R.id.tabBarLayout, R.id.tabApps));
        act.onClickToProfile(null);
        assertTrue(show(act).contains("app://image/upload/"));
        assertTrue(selected(act, R.id.tabBarLayout, R.id.tabProfile));

        // a phone turned to landscape moves the tabs, and their selection, to the left bar
        RuntimeEnvironment.setQualifiers("+land");
        act.onConfigurationChanged(act.getResources().getConfiguration());
        assertEquals(View.VISIBLE, visibility(act, R.id.tabBarLayout_left));
        assertEquals(View.GONE, visibility(act, R.id.tabBarLayout));
        assertTrue(selected(act, R.id.tabBarLayout_left, R.id.tabProfile));

        // the ranking host's basic auth is answered, another host's is not
        final boolean[] cancelled = {false};
        act.webViewClient.onReceivedHttpAuthRequest(webView(act), new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "elsewhere.example", "x");
        assertTrue(cancelled[0]);

        // With history to return to, the back key goes back in the web view instead of closing the
        // screen.
        shadowOf(webView(act)).setCanGoBack(true);
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(act)).getGoBackInvocations());
        assertFalse(act.isFinishing());

        act.webViewClient.shouldOverrideUrlLoading(webView(act), "app://close");
        assertTrue(act.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPage() throws Exception {
        registered();
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivityAndRegisterScore("b3", "5"));
        // A failed load is replaced by the local error page in the screen's language.
        act.webViewClient.onReceivedError(webView(act), android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "unreachable", lastUrl(act));
        TheGame.idle();
        assertEquals("file:///android_asset/leader_board/html/error_en.html", lastUrl(act));
        // Both language versions of the error page must exist among the assets.
        act.getAssets().open("leader_board/html/error_en.html").close();
        act.getAssets().open("leader_board/html/error_ja.html").close();
    }

    @Test
    public void aRefusedOrUnreachableRegistrationShowsTheErrorPage() throws Exception {
        System.setProperty("mygame.appId", "");
        LeaderBoardActivity refused = open(() -> OSServiceHelpers.startLeaderBoardActivity("b4", "1"));
        awaitUrl(refused, "error_en.html");

        System.setProperty("mygame.appId", "1");
        // Points the HTTP proxy at a port that was just freed, so registration cannot connect; the
        // old value is put back in finally.
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            LeaderBoardActivity offline = open(() -> OSServiceHelpers.startLeaderBoardActivity("b4", "1"));
            awaitUrl(offline, "error_en.html");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Neither failure stores a user or asks for a backup.
        assertNull(MyHelpers.getSharedPreferencesPrivate().getString("rankingUserId", null));
        assertTrue(backups.isEmpty());
    }

    @Test
    public void aPickedImageIsResizedUploadedAndTheProfileReloads() throws Exception {
        String userId = registered();
        // Board "-1" opens the profile editing page instead of a board.
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivity("-1", null));
        assertTrue(lastUrl(act).startsWith("http://ranking.example/ranking/en/" + userId + "/profile_edit/"));
        show(act);

        pickPhoto(act);
        awaitUrl(act, "upload_image=done");
        Bitmap uploaded = BitmapFactory.decodeByteArray(site.images.get(userId), 0, site.images.get(userId).length);
        // The 300 by 200 photo is uploaded as 100 by 100.
        assertEquals(100, uploaded.getWidth());
        assertEquals(100, uploaded.getHeight());
        // The reloaded profile shows the uploaded image.
        assertTrue(show(act).contains("/ranking/image/" + userId + ".png"));
    }

    @Test
    public void aDownloadedImageIsUploadedAndOneWithoutACursorIsIgnored() throws Exception {
        String userId = registered();
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivity("-1", null));
        show(act);
        MediaStoreFixture.photo = photo(act).getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);

        // a newer system's id for a downloaded photo, the media store's "msf:42"
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.downloaded("msf:42"));
        awaitUrl(act, "upload_image=done");
        assertTrue(site.images.containsKey(userId));

        // the downloads provider gives no cursor for this one: nothing is uploaded
        site.images.remove(userId);
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.downloaded("12"));
        TheGame.idle();
        assertFalse(site.images.containsKey(userId));
    }

    @Test
    public void aRefusedUploadAlertsAndACancelledPickUploadsNothing() throws Exception {
        registered();
        // the server has lost this user
        site.users.put("lost", "1");
        MyHelpers.getSharedPreferencesPrivate().edit().putString("rankingUserId", "lost").commit();
        LeaderBoardActivity act = open(() -> OSServiceHelpers.startLeaderBoardActivity("-1", null));
        show(act);
        // Removed after the page has loaded, so only the upload is refused.
        site.users.remove("lost");

        // A cancelled pick starts nothing and shows no alert.
        act.onActivityResult(1, Activity.RESULT_CANCELED, null);
        TheGame.idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pickPhoto(act);
        // The refused upload is reported in an alert, and the profile does not reload as done.
        assertEquals("upload error", awaitAlert());
        assertFalse(lastUrl(act).contains("upload_image=done"));
        assertFalse(site.images.containsKey("lost"));
    }

    @Test
    public void theGameUploadsARankingImage() throws Exception {
        site.users.put("g1", "1");
        final File photo = photo(game.activity());
        TheGame.call(() -> OSServiceHelpers.uploadRankingImageFile("g1", photo.getAbsolutePath()));
        long end = System.currentTimeMillis() + 10000;
        // Polls the site directly for up to ten seconds until the image arrives.
        while (!site.images.containsKey("g1") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Bitmap uploaded = BitmapFactory.decodeByteArray(site.images.get("g1"), 0, site.images.get("g1").length);
        // Uploaded through the game, the photo keeps its 300 px width, unlike the 100 px of the
        // upload from the profile page.
        assertEquals(300, uploaded.getWidth());
    }
}
