package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's media store: image 42 is the photo in the test's file. */
public class MediaStoreFixture extends ContentProvider {
    /**
     * The file path returned for image 42. The test sets it before the picked photo is looked up.
     */
    public static String photo;

    /** The picker's answer for a photo of the media documents provider, such as "image:42". */
    public static Intent picked(String id) {
        return new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", id));
    }

    /** The picker's answer for a file of the downloads documents provider, such as "12" or "msf:42". */
    public static Intent downloaded(String id) {
        return new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", id));
    }

    /** Writes a width x height PNG of one colour to file, and gives file back. */
    public static File writePhoto(File file, int width, int height, int color) throws IOException {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so Android ignores the quality of 100.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Only the DATA column is given, whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // Only the first selection argument is looked at. args must hold at least one entry, and
        // any id other than "42" gives an empty cursor.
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
