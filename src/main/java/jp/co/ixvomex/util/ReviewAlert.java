/*
 * Shows a four-item review request dialog on the given activity and reports the user's choice
 * through OSServiceHelpers.showReviewCallback. The first two items try to open the store URL and
 * log a rating event to Answers. A private helper stores one comma-separated record in private
 * shared preferences under a single key.
 */
package jp.co.ixvomex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;

import jp.co.ixvomex.pyramid1000.R;

/**
 * 明示的なレビュー促進ダイアログ
 */
public class ReviewAlert {
    public static final int WAIT_COUNT = 5;
    public static final int AFTER_WAIT_COUNT = 20;
    //プレファレンスキー名
    private static final String PREF_KEY = "review_alert";

    /**
     * レビュー依頼ダイアログを表示し、選択結果をOSServiceHelpers.showReviewCallbackへ通知する。
     * ストアを開いた場合と「次回以降表示しない」はtrue、「今じゃない」はfalseを通知する。
     */
    public static boolean show(Activity act, final String storeUrl){

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.review_title);
        builder.setItems(new String[]
                        {act.getString(R.string.review_detail),  //詳しく
                                act.getString(R.string.review_ok_button),  //レビューする
                                act.getString(R.string.review_never_button), //次回以降表示しない
                                act.getString(R.string.review_no_button)  //今じゃない
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array, so the order of the four
                        // strings above must match these case labels.
                        switch (which) {
                            // Both "detail" and "review" fall through to the same handling.
                            case 0: //詳しく
                            case 1: //レビューする
                                // A failure to start the store activity, such as no app for the
                                // URL, is swallowed, so the rating event and the true callback
                                // still follow.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                                    act.startActivity(intent);
                                } catch (Exception e) {
                                }
                                Answers.getInstance().logRating(new RatingEvent());
                                OSServiceHelpers.showReviewCallback(true);
                                break;
                            case 2: //次回以降表示しない
                                OSServiceHelpers.showReviewCallback(true);
                                break;
                            case 3: // 今じゃない
                                OSServiceHelpers.showReviewCallback(false);
                                break;
                        }
                    }
                });
        // show() returns at once, so the returned true never reflects the choice; the choice
        // arrives later in onClick.
        builder.show();
        return true;
    }


    private static void savePref(int waitCount, boolean reviewed, boolean denyed, boolean done) {
        SharedPreferences.Editor editor = MyHelpers.getSharedPreferencesPrivate().edit();
        // The record starts with the app version, e.g. version "1.2" with 5, false, false, true
        // gives "1.2,5,false,false,true".
        String pref = String.format("%s,%d,%b,%b,%b",
                MyHelpers.getAppVersion(),
                waitCount, reviewed, denyed, done);
        editor.putString(PREF_KEY, pref);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }


}
