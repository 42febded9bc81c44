/*
 * Shows a two-state image on an ImageButton, using images cached in the app's files directory and
 * fetched again from a server when they are missing or older than the cache period.
 * loadButtonImages reads the cached normal and tap files and starts downloads when either one is
 * stale or absent. It installs a pressed/normal drawable only when both cached files load. Each
 * download is written under a temporary name ending in "$" and renamed over its cached file once
 * both responses arrive. The new images therefore appear on a later call, one made while bitmaps
 * is unset.
 */
package jp.co.ixvomex.adprofit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ImageButton;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.util.MyHelpers;

/**
 * ウォールボタン管理用
 * normal/tap の画像をファイルにキャッシュしてボタンに設定する
 */
public class AdprofitWallButton {

    // 完了したダウンロードの数
    int completedDownloads = 0;

    /**
     * caching period (seconds), width and height.
     */
    private long cacheExpirySeconds;
    /**
     * Button size in dp, scaled to pixels by the screen density before the images are resized.
     */
    private int buttonWidthDp;
    private int buttonHeightDp;


    /**
     * Holds the normal and tap images currently on the button. It is set only when both loaded,
     * and while it is set, loadButtonImages returns at once.
     */
    Bitmap[] bitmaps;

    private ImageButton button;
    /**
     * Formatted with only the state ("normal" or "tap") to build the last part of the download
     * URL.
     */
    private String remoteFileFormat;
    /**
     * Formatted with the country code ("ja" or "en") and then the state, giving the cached file's
     * name inside getFilesDir().
     */
    private String fileNameFormat;

    public AdprofitWallButton(ImageButton button,
            String remoteFileFormat,
            String fileNameFormat) {
        this.button = button;
        this.remoteFileFormat = remoteFileFormat;
        this.fileNameFormat = fileNameFormat;
        // The cache period is 86400 seconds, which is one day. It is compared in milliseconds, so
        // a file older than 86,400,000 ms is fetched again.
        cacheExpirySeconds = 60 * 60 * 24;
        buttonWidthDp = 40;
        buttonHeightDp = 40;
    }

    /*
     * キャッシュ済みの画像をボタンに設定し、古ければ再ダウンロードする
     */
    public final void loadButtonImages() {
        if (bitmaps != null && bitmaps[0] != null) {
            return; /* already loaded */
        }

        if (button == null) {
            return;
        }

        Bitmap[] lbitmaps = new Bitmap[2];
        {
            int cachedCount = 0;
            int updateCount = 0;
            // ファイルが有効か否か
            String[] stateStrings = new String[] {
                "normal", "tap"
            };
            for (int i = 0; i < stateStrings.length; i++)
            {
                String state = stateStrings[i];
                // "ja" is used only when the default locale's string equals Locale.JAPAN's
                // "ja_JP". A bare "ja" locale, for example, gets "en".
                String countryCode = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ?
                        "ja" :
                        "en";

                Bitmap fromFile = null;

                String fname = MyHelpers.currentActivity.getFilesDir().getAbsolutePath()
                        + "/"
                        + String.format(fileNameFormat, countryCode, state);

                boolean needUpdate = true;
                if (MyHelpers.existsFileFullPath(fname)) {
                    fromFile = MyHelpers.loadImage(fname);
                    if (fromFile != null) {
                        // ファイル存在
                        lbitmaps[cachedCount++] = fromFile;
                        File f = new File(fname);
                        long interval = System.currentTimeMillis() - f.lastModified();
                        // キャッシュ有効期限が切れてたらアップデートは実施
                        needUpdate = interval > cacheExpirySeconds * 1000L;

                        String.format("cache file exist ダウンロードからの経過秒 %d,NeedDownload=%b",
                                interval, needUpdate);
                    }
                }
                // ファイルがなくて取得できなくても一応アップデート
                updateCount += needUpdate ? 1 : 0;
            } // 2回ループ

            // 一つでも古いデータがあったらアップデート
            if (updateCount > 0) {
                // The count is reset before any request starts, because each response increments
                // it and the renaming waits for it to reach 2.
                completedDownloads = 0;
                final String[] stringsToDownload = stateStrings;
                for (int i = 0; i < stringsToDownload.length; i++) {
                    String state = stringsToDownload[i];
                    String countryCode = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ?
                            "ja" :
                            "en";

                    AWapiRequestDownloader downloader = new AWapiRequestDownloader();
                    String serveHost = "http://assets.example";

                    String url = String.format(serveHost + "/wall_button/common/%s/%s",
                            countryCode,
                            String.format(remoteFileFormat, state));

                    String fname = MyHelpers.currentActivity.getFilesDir().getAbsolutePath()
                            + "/"
                            + String.format(fileNameFormat + "$", countryCode, state);

                    downloader.requestString(url, new HashMap<String, String>(), fname, new AWapiOnRequestResultListener<String>(){
                        @Override
                        public void onResponse(int status, String res) {
                            String mess = String.format("title file onResponse %d,%s", status, res);
                            // Only responses are counted. An onError call leaves the count short,
                            // so no file is renamed in that round.
                            synchronized (MyCocos2dActivity.class) {
                                completedDownloads++;
                                if (completedDownloads == stringsToDownload.length) {
                                    // ダウンロード完了
                                    for (int i = 0; i < stringsToDownload.length; i++) {
                                        String state = stringsToDownload[i];
                                        String countryCode = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ?
                                                "ja" :
                                                "en";
                                        String fname = MyHelpers.currentActivity.getFilesDir().getAbsolutePath()
                                                + "/" + String.format(fileNameFormat, countryCode, state);
                                        // The old file is deleted first so that renameTo can take
                                        // its name.
                                        new File(fname).delete();
                                        new File(fname + "$").renameTo(new File(fname));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, int status) {
                        }
                    });
                } // for
            }

            // Both images are required. If only one loaded, the button is left as it is and the
            // loaded bitmap is recycled below.
            if (cachedCount == 2) {
                float density = MyHelpers.currentActivity.getResources().getDisplayMetrics().density;
                // For example, 40 dp at density 2.0 gives 80 by 80 pixels.
                int bw = (int) (buttonWidthDp * density);
                int bh = (int) (buttonHeightDp * density);

                lbitmaps[0] = MyHelpers.resizeImageAndRecycle(bw, bh, lbitmaps[0]);
                lbitmaps[1] = MyHelpers.resizeImageAndRecycle(bw, bh, lbitmaps[1]);

                StateListDrawable stateDrawable = new StateListDrawable();
                BitmapDrawable normalImage = new BitmapDrawable(lbitmaps[0]);
                BitmapDrawable tapImage = new BitmapDrawable(lbitmaps[1]);

                // The pressed state is added before the wildcard because StateListDrawable uses
                // the first matching entry, and WILD_CARD matches every state.
                stateDrawable.addState(new int[] { android.R.attr.state_pressed }, tapImage);
                stateDrawable.addState(StateSet.WILD_CARD, normalImage);

                button.setImageDrawable(stateDrawable);
                this.bitmaps = lbitmaps;
            }
            else {
                // 取得に失敗していたら画像を消す
                for (int i = 0; i < lbitmaps.length; i++) {
                    Bitmap bm = lbitmaps[i];
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
        }
    }

    /**
     * Recycles both bitmaps and clears the field, so the next loadButtonImages call reads the
     * cache files again.
     */
    public final void releaseBitmaps() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                Bitmap bm = bitmaps[i];
                if (bm != null && bm.isRecycled() == false) {
                    bm.recycle();
                }
            }
        }
        bitmaps = null;
    }

}
