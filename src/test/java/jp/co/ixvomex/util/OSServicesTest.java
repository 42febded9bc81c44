/*
 * Checks OSServiceHelpers against Robolectric's shadows: user defaults exported as JSON through a
 * string callback, an overlay web view addressed by handle, opening a URL, and local notifications
 * scheduled with AlarmManager and posted by LocalNotificationReceiver. Calls that answer the game
 * are read back from NativeCallLog, and handle-based objects are resolved with getHandleObject.
 */
package jp.co.ixvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.cocos2dx.cpp.NativeCallLog;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.activities.MyCocos2dActivity;

@RunWith(RobolectricTestRunner.class)
public class OSServicesTest {
    @Test
    public void theUserDefaultsGoToTheGameAsJsonByPrefix() throws Exception {
        MyCocos2dActivity act = TheGame.start(null).activity();
        // The values go into the preferences file the helpers read, and commit() writes them
        // synchronously so the export below sees them.
        act.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("stage.best", 12).putString("stage.name", "Nile").putBoolean("sound", true).commit();

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // The argument is a comma-separated list of key prefixes: "stage." picks up
                // stage.best and stage.name, "coins" matches nothing, and sound is left out
                // because no prefix matches it.
                OSServiceHelpers.myUserDefault2json("stage.,coins");
            }
        });
        String call = NativeCallLog.calls().get(NativeCallLog.calls().size() - 1);
        assertTrue(call.startsWith("stringCallback(true, "));
        // The JSON sits between the "stringCallback(true, " prefix and the closing parenthesis, so
        // both are cut off before parsing.
        JSONObject json = new JSONObject(call.substring("stringCallback(true, ".length(), call.length() - 1));
        assertEquals(12, json.getInt("stage.best"));
        assertEquals("Nile", json.getString("stage.name"));
        assertFalse(json.has("sound"));

        assertTrue(OSServiceHelpers.isExistKeyMyUserDefault("sound"));
        // sound exists because it was written above, while coins was never stored.
        assertFalse(OSServiceHelpers.isExistKeyMyUserDefault("coins"));
        assertEquals("1.0", MyHelpers.getAppVersion());
    }

    @Test
    public void anOverlayWebViewIsCreatedByHandleTellsTheGameItsUrlsAndIsRemoved() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        final int[] handle = new int[1];
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // A path under assets/ is loaded from the app's asset folder, as the expected URL
                // below shows; here y 20 becomes the top margin unchanged.
                handle[0] = OSServiceHelpers.createWebView("assets/leader_board/html/error_en.html", 10, 20, 300, 200, true, true);
                // Load-end reporting is turned on for this handle before the finished page is
                // checked below.
                OSServiceHelpers.setWebViewLoadEnd(handle[0]);
            }
        });
        FrameLayout frame = (FrameLayout) OSServiceHelpers.getHandleObject(handle[0]);
        assertEquals(20, ((FrameLayout.LayoutParams) frame.getLayoutParams()).topMargin);
        WebView web = (WebView) frame.getChildAt(0);
        assertEquals("file:///android_asset/leader_board/html/error_en.html", shadowOf(web).getLastLoadedUrl());

        // The client lets the web view follow the link itself by returning false, yet still
        // reports the URL to the game together with the handle.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://news.example/");
        assertTrue(NativeCallLog.calls().contains("shouldOverrideUrlLoadingNative(" + handle[0] + ", http://news.example/)"));
        assertTrue(NativeCallLog.calls().contains("webViewLoadEndNative(" + handle[0] + ", true)"));
        // an image placed directly in the overlay has its bitmap released with it
        ImageView image = new ImageView(act);
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        frame.addView(image);

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.removeFromSuperview(handle[0]);
            }
        });
        assertNull(frame.getParent());
        // After removal the handle no longer resolves to this frame; unlike a removed ad, it is
        // not checked for null.
        assertNotSame(frame, OSServiceHelpers.getHandleObject(handle[0]));
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void aUrlOpensOutsideTheGame() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        // openURL is called directly rather than through TheGame.call; it returns true and starts
        // a VIEW intent for the URL.
        assertTrue(OSServiceHelpers.openURL("http://www.example/news"));
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example/news", opened.getDataString());
    }

    @Test
    public void localNotificationsAreScheduledCancelledAndPosted() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                // The second argument is the id under which the notification is later posted, as
                // getNotification(5) below shows.
                OSServiceHelpers.sendLocalNotification(60f, 1, "Your daily deal is ready");
                OSServiceHelpers.sendLocalNotification(120f, 2, "Come back");
                OSServiceHelpers.sendLocalNotification(180f, 5, "Still here");
                OSServiceHelpers.cancelAllLocalNotification(1, 2);
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        // After cancelAllLocalNotification(1, 2) exactly one alarm is left, the one for id 5.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm left = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(left.operation).getSavedIntent();
        assertEquals("Still here", fired.getStringExtra("message"));

        // The alarm's saved intent carries the message and is passed to the receiver directly
        // instead of waiting for the alarm to fire.
        new LocalNotificationReceiver().onReceive(act.getApplicationContext(), fired);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(5);
        assertNotNull(posted);
        assertEquals("Still here", shadowOf(posted).getContentText().toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the posted notification opens MyCocos2dActivity.
        assertEquals(MyCocos2dActivity.class.getName(), tap.getComponent().getClassName());
    }
}
