/*
 * Sends text and a link to Twitter, Facebook, LINE or a mail app, always using the activity held
 * in MyHelpers.currentActivity. postSNS maps a numeric ID to one posting method. The Twitter and
 * Facebook paths check connectivity and either toast a no-connection message on the UI thread or
 * start an in-app posting activity with the text and link as extras. The LINE path checks that
 * LINE handles the line scheme and then opens a URL-encoded message, and mail opens a mailto
 * intent.
 */
package jp.co.ixvomex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.co.ixvomex.activities.FacebookActivity;
import jp.co.ixvomex.activities.TwitterActivity;
import jp.co.ixvomex.pyramid1000.R;

public abstract class SNSHelpers {

    public static final int POST_TWITTER=1;
    public static final int POST_FACEBOOK=2;
    public static final int POST_LINE=3;

    /**
     * Does nothing when there is no current activity, and IDs other than the three constants are
     * ignored.
     */
    public static void postSNS(int snsID, String text, String link) {
        Activity act = MyHelpers.currentActivity;
        if (act==null) return;
        // A null text or link becomes empty so the posting paths never see null.
        if (text==null) text="";
        if (link==null) link="";
        switch (snsID) {
            case POST_TWITTER:
                // Appending an empty string leaves the text unchanged, and the link goes
                // separately, so "Hi" and "abc" give tweet text "Hi" with link "abc".
                postTwitter(String.format("%s%s",text, ""), link);
                break;
            case POST_FACEBOOK:
                postFacebook(text, link);
                break;
            case POST_LINE:
                // LINE receives a single string with no separator, so "Hi" and "abc" become
                // "Hiabc".
                postLine(String.format("%s%s", text, link));
                break;
            default:
                break;
        }
    }

    /**
     * 未接続ならトーストを表示し、接続中ならFacebook投稿画面を開く
     */
    public static void postFacebook(final String text, final String link) {
        // act is dereferenced in both branches, so callers reaching this method directly need
        // currentActivity set.
        final Activity act = MyHelpers.currentActivity;
        if (MyHelpers.getConnectionStatus() == MyHelpers.NetworkStatus.NO_CONNECTION) {
            // Posting through runOnUiThread lets this method be called from a non-UI thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = act.getString(R.string.msg_no_connection);
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            //インテントで投稿ロジックへ飛ばす
            Intent intent = new Intent(act, FacebookActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("facebookPostText", text);
            intent.putExtra("facebookPostUrl", link);
            act.startActivity(intent);
        }

    }

    /**
     * 未接続ならトーストを表示し、接続中ならTwitter投稿画面を開く
     */
    public static void postTwitter(final String text, final String link) {
        final Activity act = MyHelpers.currentActivity;
        if (MyHelpers.getConnectionStatus() == MyHelpers.NetworkStatus.NO_CONNECTION) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = act.getString(R.string.msg_no_connection);
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            //インテントで投稿ロジックへ飛ばす
            Intent intent = new Intent(act, TwitterActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // The Twitter activity receives its extras under different names from the Facebook
            // path.
            intent.putExtra("tweetText", text);
            intent.putExtra("postUrl", link);
            act.startActivity(intent);
        }
    }

    public static void postLine(final String sendString) {
        Activity act = MyHelpers.currentActivity;

        // インストールされているか
        boolean isInstalled = false;

        // This intent only probes which activities handle the line scheme and is never started.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"));

        // LINEのURLを扱えるアプリの一覧を取得
        List<ResolveInfo> list = MyHelpers.getSharedContext()
                .getPackageManager()
                .queryIntentActivities(intent, 0);

        // Only the first resolver counts: an empty list, or another package listed first, leads to
        // the "not installed" alert.
        if (list.size() > 0) {
            // リストの先頭から取得
            ResolveInfo info = list.get(0);
            if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                if ("jp.naver.line.android".equals(info.activityInfo.packageName)) {
                    isInstalled = true;
                }
            }
        }
        if (!isInstalled) {
            // インストールされていない
            MyHelpers.alert("ERROR", act.getString(R.string.msg_not_install_line));

        } else {
            // The review callback gets true before the message is sent.
            OSServiceHelpers.showReviewCallback(true);
            // URLエンコード
            String encoded = null;
            try {
                // UTF-8 is a required charset on every Java platform, so the catch is not expected
                // to run; the encoder turns "a b&c" into "a+b%26c".
                encoded = URLEncoder.encode(sendString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String uri = String.format("line://msg/text/%s", encoded);
            Intent lineIntent = new Intent("android.intent.action.VIEW");
            lineIntent.setData(Uri.parse(uri));
            act.startActivity(lineIntent);
            // The share is logged only on the LINE path, after the activity start returns.
            Answers.getInstance().logShare(new ShareEvent()
                    .putMethod("LINE"));
        }
    }

    public static void postMail(String subject, String body, String hashTag) {
        // Any exception, including a missing mail app or a null activity, is printed and
        // swallowed.
        try {
            Activity act = MyHelpers.currentActivity;
            final Intent intent = new android.content.Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // A bare mailto: URI limits matching apps to email handlers and leaves the recipient
            // empty.
            intent.setData(Uri.parse("mailto:"));
            String htag = (hashTag == null)? "": hashTag;
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // A null hashTag becomes empty, and the tag is appended to the body with no separator.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body +htag);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
