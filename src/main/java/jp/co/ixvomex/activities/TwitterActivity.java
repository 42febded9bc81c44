/*
 * Lets the player post a prepared tweet to Twitter through twitter4j. onCreate fills the input box
 * from the launching intent's "tweetText" and appends the intent's "postUrl" at send time, while a
 * TextWatcher keeps a remaining-character counter and the send button in step. Being logged in
 * means the "t4jdata" preferences hold both "token" and "token_secret". Without them,
 * startAuthentication fetches an OAuth request token in the background and opens its authorization
 * URL in a browser. onResume refreshes the account label and wires the account button either to
 * log out or to authenticate.
 */
package jp.co.ixvomex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.MyHelpers;
import jp.co.ixvomex.util.OSServiceHelpers;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends GameBaseActivity {
	/**
	 * Budget for the typed text only, since postUrl is appended after counting; for example, 20
	 * typed characters show 94 remaining.
	 */
	final private int maxTweetLength = 114;
	private Dialog progressDialog = null;
	ImageButton accountButton = null;
	ImageButton sendButton = null;
	ImageButton cancelButton = null;
	TextView accountText = null;
	TextView tweetCountText = null;
	EditText inputText = null;

	/**
	 * Static, so the consumer and request token set by startAuthentication stay reachable while
	 * the user is away in the browser; each authentication replaces it.
	 */
	public static Twitter twitter;
	private static String userName = null;
	String postUrl = null;

	/** 画面生成時の呼び出し処理 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.twitter);

		String tweetText = this.getIntent().getStringExtra("tweetText");
		postUrl = this.getIntent().getStringExtra("postUrl");

		accountText = (TextView) this.findViewById(R.id.accountText);

		accountButton = (ImageButton) this.findViewById(R.id.accountButton);
		sendButton = (ImageButton) this.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new OnClickListener() {

			/** 送信 */
			@Override
			public void onClick(View v) {
				// With no stored token pair, pressing send starts the OAuth flow instead of
				// posting.
				if (!isLoggedIn(TwitterActivity.this)) {
					startAuthentication();
				} else {
					new AsyncTask<String, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							// Runs on a background thread because updateStatus performs network
							// I/O.
							return this.postTweet(params);
						}

						@Override
						protected void onPostExecute(Boolean posted) {
							if (posted) {
								Toast.makeText(TwitterActivity.this, TwitterActivity.this.getString(R.string.msg_tweet_succeeded),
										Toast.LENGTH_SHORT).show();
								// On success the screen closes, then the review callback runs and
								// a share is logged; on failure the screen stays open so the text
								// can be sent again.
								TwitterActivity.this.finish();
								OSServiceHelpers.showReviewCallback(true);
                                Answers.getInstance().logShare(new ShareEvent().putMethod("Twitter"));
							} else {
								Toast.makeText(TwitterActivity.this, TwitterActivity.this.getString(R.string.msg_tweet_failed),
										Toast.LENGTH_SHORT).show();
							}
							// Called in both branches so the non-cancelable dialog shown in
							// onPreExecute is always taken down.
							TwitterActivity.this.dismissProgressDialog();
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Id 0 is the only id onCreateDialog turns into a ProgressDialog, and
							// onPrepareDialog stores it for dismissProgressDialog.
							TwitterActivity.this.showDialog(0);
						}

						private Boolean postTweet(String... params) {
							Boolean result = false;
							Context context = TwitterActivity.this.getApplicationContext();
							try {
								// Builds its own instance instead of using the static field, so
								// posting only needs the stored access token.
								Twitter twitter = new TwitterFactory().getInstance();

								String consumerKey = "YOUR_CONSUMER_KEY";
								String consumerSecret = "YOUR_CONSUMER_SECRET";

								twitter.setOAuthConsumer(consumerKey, consumerSecret);
								if (isLoggedIn(context))
									twitter.setOAuthAccessToken(loadAccessToken(context));
								twitter.updateStatus(params[0]);
								result = true;
							} catch (TwitterException e) {
								e.printStackTrace();
							}
							return result;
						}
					}.execute(inputText.getText().toString() + postUrl);
				}
			}
		});
		cancelButton = (ImageButton) this.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TwitterActivity.this.finish();
			}
		});

		tweetCountText = (TextView) this.findViewById(R.id.tweetCount);

		inputText = (EditText) this.findViewById(R.id.inputText);
		inputText.setText(tweetText);
		// Sets the counter for the prefilled text, because the watcher added below fires only on
		// later edits.
		tweetCountText.setText(String.valueOf(maxTweetLength - inputText.getText().length()));

		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {

				if (tweetCountText != null) {
					int remainder = maxTweetLength - s.length();

					// まだ文字が入る場合は、送信ボタンを有効にする
					if (remainder < 0 || !isLoggedIn(TwitterActivity.this)) {
						sendButton.setEnabled(false);
					} else {
						sendButton.setEnabled(true);
					}
					tweetCountText.setText(String.valueOf(remainder));
				}
			}
		});

		// Twitterにログインさせる
		if (!isLoggedIn(this))
			startAuthentication();
	}

	/** 再度呼びだされた時に行う処理 */
	@Override
	public void onResume() {
		super.onResume();
		// The empty default leaves the label showing just "@" when tokens exist but no name was
		// saved.
		SharedPreferences pref = this.getSharedPreferences("t4jdata", MODE_PRIVATE);
		userName = pref.getString("user_name", "");
		if (isLoggedIn(this)) {
			sendButton.setEnabled(true);
			accountText.setText("@" + userName);
			accountButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyHelpers.confirm(TwitterActivity.this.getString(R.string.msg_twitter_logout), null, new Runnable() {

						@Override
						public void run() {
							// Removing both token parts makes isLoggedIn false on every later
							// check, and the screen is then closed.
							SharedPreferences.Editor editor = TwitterActivity.this.getSharedPreferences("t4jdata", Activity.MODE_PRIVATE).edit();
							editor.remove("token");
							editor.remove("token_secret");
							editor.remove("user_name");
							editor.commit();
							TwitterActivity.this.finish();

						}
					});
				}
			});
		} else {
			sendButton.setEnabled(false);
			accountButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startAuthentication();
				}
			});
		}
	}

	/** Twitterのページに移動し、関連づけを行う */
	public final void startAuthentication() {
		// Consumer credentials must be set before getOAuthRequestToken can be called in the task
		// below.
		twitter = new TwitterFactory().getInstance();
		String consumerKey = "YOUR_CONSUMER_KEY";
		String consumerSecret = "YOUR_CONSUMER_SECRET";

		twitter.setOAuthConsumer(consumerKey, consumerSecret);

		new StartAuthenticationTask().execute();

	}

	public class StartAuthenticationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchAuthorizationUrl();
		}

		@Override
		protected void onPostExecute(String authorizationUrl) {
			super.onPostExecute(authorizationUrl);
			// A null URL means fetching the request token failed, so nothing is opened and the
			// user sees no message.
			if (authorizationUrl != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private String fetchAuthorizationUrl() {
			String authorizationUrl = null;

			try {
				// The browser returns to this app-scheme callback URI after the user authorizes.
				RequestToken requestToken = twitter.getOAuthRequestToken("jp.co.ixvomex.pyramid1000://twitter");
				if (requestToken != null)
					authorizationUrl = requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return authorizationUrl;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps a showing progress dialog from outliving the visible activity.
		dismissProgressDialog();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than 0 keep whatever the base class returns.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		this.progressDialog = dialog;
	}

	public final void dismissProgressDialog() {
		// The guard makes repeated calls harmless, since dismissDialog would throw for an id that
		// was never shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			TwitterActivity.this.dismissDialog(0);
			progressDialog = null;
		}
	}

	/**
	 * Returns null unless both values are stored, so a lone token or secret counts as logged out.
	 */
	public static AccessToken loadAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences("t4jdata", MODE_PRIVATE);
		String token = pref.getString("token", null);
		String tokenSecret = pref.getString("token_secret", null);
		if (token != null && tokenSecret != null) {
			return new AccessToken(token, tokenSecret);
		} else {
			return null;
		}
	}

	/**
	 * Reads the preferences on every call, so the result always reflects a logout or a newly
	 * stored token.
	 */
	public static boolean isLoggedIn(Context context) {
		return loadAccessToken(context) != null;
	}
}
