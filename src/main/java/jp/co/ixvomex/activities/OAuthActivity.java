/*
 * Receives the browser redirect that ends Twitter sign-in. When the data Uri starts with the app's
 * callback prefix, its oauth_verifier goes to an AsyncTask that exchanges it through
 * TwitterActivity.twitter off the UI thread. onPostExecute stores the token, secret and screen
 * name in the "t4jdata" preferences, and finishes the activity whether or not the exchange worked.
 * Any other Uri, or none, finishes the activity at once.
 */
package jp.co.ixvomex.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * OAuth認証完了時に呼び出されるActivityです。
 */
public class OAuthActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if(uri != null && uri.toString().startsWith("jp.co.ixvomex.pyramid1000://twitter")){
            //認証できたのでAccessTokenを取得と保存
            new StringBuilder("OAuthActivity onCreate callback=").append(uri.toString());
            String verifier = uri.getQueryParameter("oauth_verifier");
            // A missing verifier is passed on as null, which makes requestAccessToken return null.
            new CallbackAuthenticationTask().execute(new String[]{verifier});
        }
        else
        {
            //認証のキャンセル
            finish();
        }
    }

    /**
     * AccessTokenを取得して保存します
     */
    public class CallbackAuthenticationTask extends AsyncTask<Object, Void, Object>{

        public CallbackAuthenticationTask(){
            super();
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected Object doInBackground(Object... params){
            // The String[] built in onCreate is passed as the varargs array itself, so params is a
            // String[] at runtime and the cast holds.
            return requestAccessToken((String[])params);
        }

        @Override
        protected void onPostExecute(Object at){
            super.onPostExecute(at);
            // Runs on the UI thread; a null token stores nothing.
            AccessToken accessToken = (AccessToken)at;
            if(accessToken != null){
                //認証成功しているのでプリファレンスに保存
                SharedPreferences prefs = getSharedPreferences("t4jdata", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", accessToken.getToken());
                editor.putString("token_secret", accessToken.getTokenSecret());
                editor.putString("user_name", accessToken.getScreenName());
                // commit() writes synchronously, before finish() closes the activity.
                editor.commit();
            }else{
                //認証失敗しているのでそのまま処理を終了
            }
            finish();
        }

        /**
         * Returns null when the verifier is missing or the exchange fails; this depends on
         * TwitterActivity.twitter still holding the request token from the start of sign-in, and
         * is null too when it is gone (the process was restarted while the browser was open).
         */
        private AccessToken requestAccessToken(String ... params){
            String oauthVerifier = params[0];
            AccessToken accessToken = null;
            if(oauthVerifier != null && TwitterActivity.twitter != null){
                try {
                    accessToken = TwitterActivity.twitter.getOAuthAccessToken(oauthVerifier);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
            return accessToken;
        }
    }

}
