/*
 * Starts the game screen through TheGame, backs the media store with MediaStoreFixture, and drives
 * the image picker the way the game does: a call from the game thread, a permission request, the
 * document picker, then its result. The outcome is read from NativeCallLog, where the game's
 * callback is recorded. One test follows a photo through resizing and saving, including a download
 * identified the newer way; the other feeds every failing path and expects one false callback
 * each.
 */
package jp.co.ixvomex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import java.io.File;
import java.util.Collections;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.util.OSServiceHelpers;
import testsupport.MediaStoreFixture;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    @Test
    public void aPickedPhotoIsResizedSavedAndHandedToTheGame() throws Exception {
        MyCocos2dActivity act = TheGame.start(null).activity();
        // A 400x300 source, so the resize to 64x48 keeps the 4:3 shape.
        File photo = MediaStoreFixture.writePhoto(new File(act.getCacheDir(), "beach.png"), 400, 300, Color.RED);
        MediaStoreFixture.photo = photo.getAbsolutePath();
        // Registers the fixture under the media store's authority so the picked URIs resolve
        // through it.
        Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);

        // Called from a thread named "GLThread", as the engine calls the static helper.
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.imagePicker(64, 48);
            }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // The picker asks for the permission first, with request code 901.
        assertEquals(901, asked.requestCode);
        // Granting the permission is what starts the document picker.
        act.onRequestPermissionsResult(901, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // receiveResult delivers the picker's answer to the activity's onActivityResult.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, MediaStoreFixture.picked("image:42"));
        File saved = new File(act.getFilesDir(), "upimage.png");
        // Only the last logged call is compared, since starting the game logged calls of its own.
        assertEquals(Collections.singletonList("imagePickerCallback(true, " + saved.getAbsolutePath() + ")"),
                NativeCallLog.calls().subList(NativeCallLog.calls().size() - 1, NativeCallLog.calls().size()));
        Bitmap result = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The saved file has the exact size given to imagePicker(64, 48).
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());

        // a downloaded photo with a newer system's id, the media store's "msf:42"
        saved.delete();
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.downloaded("msf:42"));
        assertEquals("imagePickerCallback(true, " + saved.getAbsolutePath() + ")", NativeCallLog.calls().get(NativeCallLog.calls().size() - 1));
        assertEquals(64, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    @Test
    public void eachFailedPickIsReportedOnce() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);

        // Cleared so the expected list holds only the calls made by the results below.
        NativeCallLog.clear();
        // Empty permission arrays count as a refusal.
        act.onRequestPermissionsResult(901, new String[0], new int[0]);
        act.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // This id is not in the fixture, unlike image:42 above.
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.picked("image:7"));
        // A media-store id with no number after its type.
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.picked("image"));
        act.onActivityResult(1, Activity.RESULT_OK, null);
        // a download the media store does not know, and one whose provider gives no cursor
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.downloaded("raw:/storage/emulated/0/Download/none.png"));
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.downloaded("12"));
        // a media-store file whose name has no extension
        MediaStoreFixture.photo = "/storage/emulated/0/DCIM/photo";
        act.onActivityResult(1, Activity.RESULT_OK, MediaStoreFixture.picked("image:42"));

        // Eight results, eight reports: none may be dropped and none repeated.
        assertEquals(Collections.nCopies(8, "imagePickerCallback(false, )"), NativeCallLog.calls());
    }
}
