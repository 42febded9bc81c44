/*
 * Opens the snapshot without creating it, reads all of its bytes and decodes them as UTF-8.
 * restoreDone becomes true only when every step succeeds, and callback.run() is called once for
 * each outcome handled here. The caller should therefore check restoreDone inside the callback
 * before using restoredText.
 */
package jp.co.ixvomex.activities;

import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Restores the "backup1" snapshot into activity.restoredText. It blocks on await(), so it must run
 * off the UI thread; without a connected client it fails.
 */
public class RestoreGameRunnable implements Runnable{

    final MyCocos2dActivity activity;
    final Runnable callback;

    public RestoreGameRunnable(MyCocos2dActivity activity, Runnable callback){
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run(){
        // Reset first so that a true from an earlier restore is not taken as this run's result.
        activity.restoreDone = false;

        Log.i(MyCocos2dActivity.TAG, "start restoreGoogleAwait");
        Snapshots.OpenSnapshotResult openResult;
        try {
            openResult = Games.Snapshots.open(activity.googleApiClient
                    , "backup1", false
                    , 3).await();
        } catch (IllegalStateException e) {
            // not signed in, or a save or restore is running
            Log.i(MyCocos2dActivity.TAG, "Google+ restore error " + e);
            callback.run();
            return;
        }
        // With the create flag false, a backup that was never saved also fails here.
        if (!openResult.getStatus().isSuccess()) {
            //共有状態へのアクセス失敗
            Log.i(MyCocos2dActivity.TAG
                    , "Google+ open error1 " + openResult.getConflictId() + ","
                            + openResult.getStatus().getStatusMessage() + ","
                            + openResult.getStatus().getStatusCode() + ","
                            + openResult.getStatus().getStatusMessage());
            callback.run();
        }
        else
        {
            Snapshot snapshot = openResult.getSnapshot();
            try {
                byte[] readFully = snapshot.getSnapshotContents().readFully();
                try {
                    // UTF-8 decoding matches the bytes BackupGameRunnable wrote with Android's
                    // default charset.
                    activity.restoredText = new String(readFully, "UTF-8");
                    Log.i(MyCocos2dActivity.TAG, String.format("Google+ restore OK [%s]", activity.restoredText));
                    activity.restoreDone = true;
                } catch (UnsupportedEncodingException e) {
                    //バイナリからテキストへの変換に失敗
                    Log.i(MyCocos2dActivity.TAG, "Google+ restore encode error2");
                }
            } catch (IOException e) {
                //バイナリの取得に失敗
                Log.i(MyCocos2dActivity.TAG, "Google+ restore IO error3");
            }
            // Runs after both read outcomes; on an IOException, restoredText keeps its previous
            // value, so restoreDone is what tells the caller whether the read succeeded.
            callback.run();
        }
    }
}
