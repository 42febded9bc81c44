/*
 * Hosts the Cocos2d-x game and connects it to Google Play Games, the system image picker and
 * pending deep links. The GoogleApiClient built in onCreate connects in onStart when the
 * "GooglePlus.SignIn" preference allows it and disconnects in onStop. onConnected,
 * onConnectionFailed and the request-9001 result report through OSServiceHelpers.afterSignIn and
 * rewrite that preference. Public fields are shared state: pendingLeaderboard, pendingAchievements
 * and leaderboardId queue a screen for onConnected to open, and the backup and restore runnables
 * write backupDone, restoreDone and restoredText. Picked images come back through
 * onActivityResult, are resized into the files directory and are reported with
 * OSServiceHelpers.imagePickerCallback.
 */
package jp.co.ixvomex.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.inmobi.sdk.InMobiSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.AdServiceHelpers;
import jp.co.ixvomex.util.MyHelpers;
import jp.co.ixvomex.util.OSServiceHelpers;

import org.cocos2dx.cpp.AppActivity;

public class MyCocos2dActivity extends AppActivity implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
    /**
     * Shared log tag; BackupGameRunnable and RestoreGameRunnable log under it too.
     */
    static final String TAG = MyCocos2dActivity.class.getSimpleName();
    /**
     * onRequestPermissionsResult starts the picker with this code, and onActivityResult matches it
     * to route the result to the image branch.
     */
    public static final Integer REQUEST_PICK_IMAGE = 1;
    /**
     * When true, the leaderboard screen opens once onConnected runs; onConnected or a later
     * non-resolvable failure clears it, and it wins over pendingAchievements when both are set.
     */
    public boolean pendingLeaderboard;
    public boolean pendingAchievements;
    public boolean checkLeaderboardsOnResume;
    public String leaderboardId;
    public GoogleApiClient googleApiClient;
    /**
     * Outcome flags written by the backup and restore runnables before their callback runs;
     * restoredText is meaningful only while restoreDone is true.
     */
    public boolean backupDone;
    public boolean restoreDone;
    public String restoredText;
    final int RC_LEADERBOARD = 5000;
    final int RC_ACHIEVEMENTS = 5001;
    /**
     * True while a resolution started by onConnectionFailed is in progress; further failures are
     * ignored until the request-9001 result clears it.
     */
    private boolean isResolving = false;
    private boolean signInIntentPending = false;
    /**
     * Lets the first failure after launch or after startSignIn go to resolution; later failures
     * only report sign-in false.
     */
    private boolean firstConnectAttempt = true;

    // ライフサイクル
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate so that MyHelpers already points at this activity while the
        // engine starts.
        MyHelpers.currentActivity = this;
        boolean fin = false;
        // A non-empty saved bundle means the activity is being recreated: it hands off to
        // SplashActivity and finishes, skipping all setup. googleApiClient therefore stays null,
        // and onStart's null check skips connecting.
        if(savedInstanceState != null){
            if(savedInstanceState.size() > 0){
                super.onCreate(savedInstanceState);
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
                fin = true;
            }
        }
        if(!fin){
            // Crash reporting is initialised before super.onCreate, so it is already running while
            // the engine starts.
            Fabric.with(this, new Crashlytics());

            super.onCreate(savedInstanceState);
            // Volume keys then adjust the music stream rather than the ringer.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            //googleapiの準備
            Log.i(TAG, "Google+ onCreate GoogleApiClient.Builder");
            // The snapshots used by the backup and restore runnables need the Drive app-folder
            // scope alongside Games.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                    .build();

            //inmobiの準備
            InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

            //adservice
            AdServiceHelpers.startInterstitial();
        }
    }
    @Override
    public void onStart(){
        super.onStart();

        //start connect
        boolean canConnect = MyHelpers.getSharedPreferencesPrivate().getBoolean("GooglePlus.SignIn",true);
        if(canConnect && googleApiClient != null) {
            Log.i(TAG, "Google+ onStart start connect");
            startSignIn();
        }else{
            Log.i(TAG, "Google+ onStart ignore connect");
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // Only disconnects; the preference is left as it is, so the next onStart reconnects.
        signOut();
    }
    @Override
    public void onRestart(){
        MyHelpers.currentActivity = this;
        super.onRestart();
    }
    @Override
    protected void onResume(){
        Log.i("tasks", "onResume");
        super.onResume();
        OSServiceHelpers.sendActiveController();

        // pendingUrl is cleared before dispatch, so the URL opens only once even if onResume runs
        // again.
        if(SplashActivity.pendingUrl != null){
            final String url = SplashActivity.pendingUrl;
            SplashActivity.pendingUrl = null;
            openUrlWhenReady(url);
        }

        // The intent is discarded; the call only probes whether the connection still has access. A
        // SecurityException switches auto sign-in off for later launches.
        if (checkLeaderboardsOnResume && googleApiClient != null && googleApiClient.isConnected()) {
            try {
                Log.i(TAG, "Google+ CheckSecurityException");
                Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient);
            } catch (SecurityException e) {
                //既にアクセス許可を取り消している用
                Log.i(TAG, "Google+ SecurityException");
                saveSignInPreference(false);
            }
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        OSServiceHelpers.sendDeactiveController();
    }
    /**
     * Polls every 500 ms on uiHandler until the game scene exists; each retry re-posts itself,
     * with no limit on attempts.
     */
    private void openUrlWhenReady(final String url){
        if(OSServiceHelpers.isExistScene()){
            OSServiceHelpers.openedURL(url);
        }else{
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    openUrlWhenReady(url);
                }
            };
            MyHelpers.uiHandler.postDelayed(r, 500);
        }
    }
    @Override
    protected void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
    }

    //起動処理
    public void onStartedApp(){
        Log.i("google+", "onStartedApp");
    }

    // 別のアクティビティから戻ってきた
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Later getIntent() calls then return this newest intent instead of the launch intent.
        setIntent(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        final int REQUEST_SELECT_PHOTO = 1;

        // REQUEST_PICK_IMAGE is an Integer, so the comparison unboxes it; both it and
        // REQUEST_SELECT_PHOTO are 1, which means the check below always passes.
        if(REQUEST_PICK_IMAGE == requestCode)
        {
            boolean success = true;
            if (resultCode == RESULT_OK) {
                // The do/while(false) body runs once, so break can leave from any step straight to
                // the success check.
                do
                {
                    ContentResolver cr = getContentResolver();
                    if (cr == null)
                    {
                        success = false;
                        break;
                    }
                    if (REQUEST_SELECT_PHOTO != requestCode)
                    {
                        success = false;
                        break;
                    }
                    if (data == null)
                    {
                        success = false;
                        break;
                    }

                    String path = null;
                    // Before KitKat the picker Uri is queried for its DATA column; a null cursor
                    // or an empty result falls back to the Uri's own path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//sdk19
                        Cursor cursor = cr.query(data.getData(),
                                new String[]{MediaStore.Images.Media.DATA},
                                null,
                                null,
                                null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(0);
                                cursor.close();
                            } else {
                                cursor.close();
                                path = data.getData().getPath();
                            }
                        } else {
                            path = data.getData().getPath();
                        }
                    }else{
                        //sdk19
                        Uri uri = data.getData();
                        // ACTION_OPEN_DOCUMENT returns a document Uri, and its id names the item
                        // inside the provider.
                        String docId = DocumentsContract.getDocumentId(uri);

                        // Example: a media document "image:42" splits into ["image","42"] and
                        // queries external images with _id=42. A downloads id such as "17" has no
                        // colon and takes the else branch.
                        if(!"com.android.providers.downloads.documents".equals(data.getData().getAuthority()) || docId.contains(":")){
                            // Media document ids look like "image:42"; the part after the colon is
                            // the MediaStore _id. Download ids that are not a plain number ("msf:42",
                            // "raw:/path") take this way too.
                            String[] split = docId.split(":");
                            // An id with no colon from any provider other than downloads cannot be
                            // resolved and fails.
                            if(split.length > 1){
                                String selection = "_id=?";
                                String[] selectionArgs = new String[]{ split[1] };
                                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Images.Media.DATA},
                                        selection,
                                        selectionArgs,
                                        null);
                                if(cursor != null && cursor.moveToFirst()){
                                    path = cursor.getString(0);
                                    cursor.close();
                                }else{
                                    if(cursor != null) cursor.close();
                                    success = false;
                                    break;
                                }
                            }else{
                                success = false;
                                break;
                            }
                        }else{
                            //アプリダウンロード画像に限り+"content://downloads/public_downloads"
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            Cursor cursor = this.getContentResolver().query(contentUri,
                                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if(cursor != null && cursor.moveToFirst()){
                                int index = 0;
                                path = cursor.getString(index);
                                cursor.close();
                            }else{
                                if(cursor != null) cursor.close();
                                success = false;
                                break;
                            }
                        }
                    }

                    String pickedImagePath = path;
                    // A failed step sets success = false; the callback after the loop reports the
                    // failure once.
                    if (pickedImagePath == null || 0 == pickedImagePath.length())
                    {
                        success = false;
                        break;
                    }
                    // Only the listed extensions pass checkExt; a path such as one ending in
                    // ".gif" fails here.
                    if (!MyHelpers.checkExt(pickedImagePath, new String[]{".jpg", ".jpeg", ".png"})) {
                        success = false;
                        break;
                    }
                    // The DATA row can name a file that is no longer on disk.
                    if (false == new File(pickedImagePath).exists())
                    {
                        success = false;
                        break;
                    }

                    System.gc();
                    // Each dimension falls back to 100 separately when its picker size is not
                    // positive; for example sPickerSizeWidth 0 gives 100 and 320 gives 320.
                    int bitmapSizeWidth = 100;
                    if(OSServiceHelpers.sPickerSizeWidth > 0)
                    {
                        bitmapSizeWidth = OSServiceHelpers.sPickerSizeWidth;
                    }
                    int bitmapSizeHeight = 100;
                    if(OSServiceHelpers.sPickerSizeHeight > 0)
                    {
                        bitmapSizeHeight = OSServiceHelpers.sPickerSizeHeight;
                    }

                    Bitmap image = MyHelpers.resizeImage(bitmapSizeWidth, bitmapSizeHeight, pickedImagePath);
                    if (image == null)
                    {
                        success = false;
                        break;
                    }

                    // The name is fixed, so every successful pick writes to and reports the same
                    // destPath.
                    String destPath = MyHelpers.getSharedContext().getFilesDir().getAbsolutePath() + "/upimage.png";
                    boolean saveState = MyHelpers.saveImage(image, destPath);
                    if(saveState == false){
                        success = false;
                        // Recycled on both branches because only the saved file is used after this
                        // point.
                        image.recycle();
                        break;
                    }else{
                        image.recycle();
                    }

                    String result = String.format("%s,%s", destPath, pickedImagePath);
                    // Only the saved copy's path is reported; the source path is not sent.
                    OSServiceHelpers.imagePickerCallback(true, destPath);
                }
                while(false);
            }else{
                // A cancelled picker (resultCode not RESULT_OK) also reports failure.
                success = false;
            }

            // Every failed step reaches this single failure report with an empty path.
            if(false == success){
                OSServiceHelpers.imagePickerCallback(false, "");
            }
        }else if (requestCode == 9001) {
            //google signin callback
            signInIntentPending = false;
            isResolving = false;
            if (resultCode == RESULT_OK) {
                googleApiClient.connect();
            }
        }else{
            // Other codes, including the leaderboard and achievement screens started in
            // onConnected, go to the engine's handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode
            , String[] permissions, int[] grantResults){
        if(requestCode == 901){
            // Empty grantResults (an interrupted request) and a denial both report picker failure.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //image pick
                Intent intent = new Intent();
                intent.setType("image/*");
                // ACTION_OPEN_DOCUMENT yields the document Uri that the KitKat branch of
                // onActivityResult parses.
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }else{
                OSServiceHelpers.imagePickerCallback(false, "");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Google APIへの接続完了
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Google+ onConnected");
        // Writing true lets onStart auto-connect on later launches.
        saveSignInPreference(true);

        // The leaderboard branch comes first, so at most one queued screen opens per connection.
        if (pendingLeaderboard) {
            //着信前にリーダーボード表示を要求してた
            pendingLeaderboard = false;
            // Tells onResume to probe access after returning from the opened screen.
            checkLeaderboardsOnResume = true;// どうしてon Resumeでチェックするの?
            // A null or empty id opens all leaderboards; any other id opens just that board.
            if (null == leaderboardId || leaderboardId.length() <= 0) {
                Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient);
                startActivityForResult(intent, RC_ACHIEVEMENTS);
            } else {
                //レバーボードIDの個別表示
                Intent intent = Games.Leaderboards.getLeaderboardIntent(googleApiClient, leaderboardId);
                startActivityForResult(intent, RC_ACHIEVEMENTS);
            }
        }
        else if(pendingAchievements)
        {
            //着信前にアチーブメント表示を要求してた
            pendingAchievements = false;
            checkLeaderboardsOnResume = true;

            Intent intent = Games.Achievements.getAchievementsIntent(googleApiClient);
            startActivityForResult(intent, RC_ACHIEVEMENTS);
        }

        saveSignInPreference(true);
        // Reported after any queued screen has been started.
        OSServiceHelpers.afterSignIn(true, "");
    }
    /**
     * 接続中に切断が発生した場合、再接続を試みる
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Google+ onConnectionSuspended: " + i);
        // Reconnects at once and reports signed-out meanwhile; a successful reconnect reports true
        // again through onConnected.
        googleApiClient.connect();
        OSServiceHelpers.afterSignIn(false, "");
    }
    /**
     * 接続に失敗した後に回復を試みる
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Google+ onConnectionFailed " + connectionResult);

        // Failures are ignored while a resolution is on screen.
        if (isResolving) {
            return;
        }

        // Both flags are cleared before resolving, so a second failure takes the else branch. The
        // returned boolean is stored in isResolving; when true, later failures are ignored until
        // the request-9001 result.
        if (signInIntentPending || firstConnectAttempt) {
            signInIntentPending = false;
            firstConnectAttempt = false;
            isResolving = com.google.a.a.a.a_2.a(this, googleApiClient, connectionResult, getString(R.string.signin_other_error));
        }
        else
        {
            // Queued screens are dropped so that a later connection does not open them unasked.
            this.pendingLeaderboard = false;
            this.pendingAchievements = false;
            OSServiceHelpers.afterSignIn(false, "");
        }
    }
    /**
     * 現在接続中ならtrue
     */
    public final boolean isSignedIn() {
        // The null check covers a recreated instance where onCreate skipped building the client.
        return (googleApiClient != null && googleApiClient.isConnected());
    }
    private static void saveSignInPreference(boolean enabled) {
        SharedPreferences.Editor edit = MyHelpers.getSharedPreferencesPrivate().edit();
        edit.putBoolean("GooglePlus.SignIn", enabled);
        // commit() writes synchronously, so the value is on disk before any later onStart reads
        // it.
        edit.commit();
    }
    /**
     * 接続開始
     */
    public final void startSignIn() {
        Log.i(TAG, "Google+ start connect...");

        if(googleApiClient != null){
            // Already connected: success is reported at once without reconnecting.
            if (isSignedIn()) {
                OSServiceHelpers.afterSignIn(true, "");
            }
            else
            {
                // Stays false until onConnected, so an abandoned or failed attempt does not
                // auto-connect on the next launch.
                saveSignInPreference(false);

                // Lets the first failure of this attempt go to resolution.
                firstConnectAttempt = true;

                // Disconnecting first makes connect() start over even if an earlier attempt is
                // still pending.
                googleApiClient.disconnect();
                googleApiClient.connect();
            }
        }
    }
    /**
     * Google+から切断
     */
    public final void signOut() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
    // キー入力処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the down action of the Back key is handled; OSServiceHelpers' return value decides
        // whether it is consumed, and every other key goes to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    return OSServiceHelpers.onBackKeyDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
