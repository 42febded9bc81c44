/*
 * Saves a string to the Play Games snapshot named "backup1" along with a cover image. Each Games
 * call blocks on await(), so run() must run on a worker thread. It clears activity.backupDone,
 * opens the snapshot (creating it if absent), writes the bytes and commits them with the image.
 * backupDone turns true only after the commit succeeds. Every outcome handled here, including an
 * IllegalStateException from the client, ends in exactly one callback.run(), so the caller should
 * read backupDone inside the callback.
 */
package jp.co.ixvomex.activities;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import jp.co.ixvomex.util.MyHelpers;

public class BackupGameRunnable implements Runnable{

    final MyCocos2dActivity activity;
    final String backupData;
    final Runnable callback;
    final String imagePath;

    public BackupGameRunnable(MyCocos2dActivity activity, String backupData, Runnable callback, String imagePath){
        this.activity = activity;
        this.backupData = backupData;
        this.callback = callback;
        this.imagePath = imagePath;
    }

    @Override
    public void run(){
        // Reset first so that a true left by an earlier backup is not read as this run's result.
        activity.backupDone = false;
        Log.i(MyCocos2dActivity.TAG, "backupStr=" + backupData);

        try {
            // The true flag creates the snapshot when none exists yet; RestoreGameRunnable opens
            // the same name with false, so a backup that was never saved makes its open fail.
            Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(activity.googleApiClient
                    , "backup1", true
                    , 3).await();
            //snap open
            if (!openResult.getStatus().isSuccess()) {
                //error
                Log.i(MyCocos2dActivity.TAG, "Google+ openerror " + openResult.getConflictId()
                        + "," + openResult.getStatus().getStatusMessage());
                callback.run();
            } else {
                // A null image ends the backup here with backupDone still false and nothing
                // written.
                Bitmap coverImage = MyHelpers.loadImage(imagePath);
                if(coverImage == null){
                    //image読み込み失敗
                    callback.run();
                }else {
                    //open Snapshot
                    Snapshot snapshot = openResult.getSnapshot();
                    // getBytes() uses the platform charset, which is UTF-8 on Android, matching
                    // the UTF-8 decode in RestoreGameRunnable.
                    snapshot.getSnapshotContents().writeBytes(backupData.getBytes());

                    //save Snapshot
                    SnapshotMetadataChange metaData = new SnapshotMetadataChange.Builder()
                            .setCoverImage(coverImage)
                            .setDescription("backup")
                            .build();
                    Snapshots.CommitSnapshotResult commitResult =
                            Games.Snapshots.commitAndClose(activity.googleApiClient, snapshot, metaData).await();
                    if (!commitResult.getStatus().isSuccess()) {
                        //commitError
                        callback.run();
                    } else {
                        //commit success
                        coverImage.recycle();
                        // Set before the callback runs so that the callback sees the success.
                        activity.backupDone = true;
                        callback.run();
                    }
                }
            }
        }catch(IllegalStateException e){
            //セーブ中、または復旧中にバックアップした場合
            Log.i(MyCocos2dActivity.TAG, "Google+ saved game error " + e);
            callback.run();
        }
    }
}
