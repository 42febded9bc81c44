package jp.co.ixvomex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.util.OSServiceHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /** The device's media store: image 42 is the photo in the test's file. */
    public static class Media extends ContentProvider {
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if ("42".equals(args[0])) {
                cursor.addRow(new Object[]{photo});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent picked(String id) {
        return new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", id));
    }

    @Test
    public void aPickedPhotoIsResizedSavedAndHandedToTheGame() throws Exception {
        MyCocos2dActivity act = TheGame.start(null).activity();
        File photo = new File(act.getCacheDir(), "beach.png");
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Media.photo = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        TheGame.call(new Runnable() {
            @Override
            public void run() {
                OSServiceHelpers.imagePicker(64, 48);
            }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(901, asked.requestCode);
        act.onRequestPermissionsResult(901, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, picked("image:42"));
        File saved = new File(act.getFilesDir(), "upimage.png");
        assertEquals(Collections.singletonList("imagePickerCallback(true, " + saved.getAbsolutePath() + ")"),
                NativeCallLog.calls().subList(NativeCallLog.calls().size() - 1, NativeCallLog.calls().size()));
        Bitmap result = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
    }

    @Test
    public void eachFailedPickIsReportedOnce() {
        MyCocos2dActivity act = TheGame.start(null).activity();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        NativeCallLog.clear();
        act.onRequestPermissionsResult(901, new String[0], new int[0]);
        act.onActivityResult(1, Activity.RESULT_CANCELED, null);
        act.onActivityResult(1, Activity.RESULT_OK, picked("image:7"));
        act.onActivityResult(1, Activity.RESULT_OK, picked("image"));
        act.onActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(Collections.nCopies(5, "imagePickerCallback(false, )"), NativeCallLog.calls());
    }
}
