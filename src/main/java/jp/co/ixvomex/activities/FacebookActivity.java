/*
 * Lets the user log in to Facebook and post the text and link from the starting intent to their
 * feed. onCreate restores the active session or makes a new one, opening it silently when a cached
 * token exists; otherwise it clears the stored name and starts login. sessionCallback then either
 * fetches the profile name or, once a publish-permission grant updates the token, posts. The user
 * name lives in a static field and is mirrored in the "facebook" preferences under
 * "facebook_user_name". Dialog id 0 is the progress spinner; onPrepareDialog captures it so the
 * callbacks and onPause can dismiss it.
 */
package jp.co.ixvomex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

import jp.co.ixvomex.pyramid1000.R;
import jp.co.ixvomex.util.MyHelpers;
import jp.co.ixvomex.util.OSServiceHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends GameBaseActivity {
	ImageButton accountButton = null;
	ImageButton sendButton = null;
	ImageButton cancelButton = null;
	TextView accountText = null;
	TextView spareText = null;
	EditText inputText = null;

	String postUrl = null;
	/**
	 * Allows one automatic resend after a failed post: it is cleared before the retry and set back
	 * once a final result is shown.
	 */
	private boolean canRetryPost = true;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Static, so it outlives this instance; reads from preferences default to an empty string so
	 * the length checks in onResume and sessionCallback never see null.
	 */
	private static String userName = null;
	private static final List<String> publishPermissions = Arrays.asList("publish_actions");

	private UiLifecycleHelper lifecycleHelper;

	private Dialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facebook);

		prefs = this.getSharedPreferences("facebook", MODE_PRIVATE);

		String input = getIntent().getStringExtra("facebookPostText");
		postUrl = getIntent().getStringExtra("facebookPostUrl");

		CookieManager.getInstance().setAcceptCookie(true);

		accountText = (TextView) findViewById(R.id.accountText);

		accountButton = (ImageButton) findViewById(R.id.accountButton);

		sendButton = (ImageButton) findViewById(R.id.sendButton);
		// With publish_actions already granted it posts at once; otherwise it asks for it, and the
		// grant comes back through sessionCallback as OPENED_TOKEN_UPDATED, which then posts.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyHelpers.getConnectionStatus() == MyHelpers.NetworkStatus.NO_CONNECTION)
					Toast.makeText(FacebookActivity.this, getString(R.string.msg_no_connection), Toast.LENGTH_SHORT).show();
				else {

					Session session = Session.getActiveSession();

					if (session != null) {
						if (hasPublishPermission())
							postToFeed();
						else
							session.requestNewPublishPermissions(new Session.NewPermissionsRequest(FacebookActivity.this, publishPermissions));
					}
				}
			}
		});

		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		inputText = (EditText) findViewById(R.id.inputText);
		inputText.setText(input);

		// lifecycleハンドラ設定
		lifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
		lifecycleHelper.onCreate(savedInstanceState);

		// Session呼び出しはUiLIfecycleHelper.onCreate()の後
		Session session = Session.getActiveSession();

		// A session saved in the bundle is restored first; a token cached from an earlier login
		// gives CREATED_TOKEN_LOADED and is opened for read without showing the login screen.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, sessionCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}

			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
			}
		}

		// Dropping the stored name here forces fetchUserProfile to run again once login succeeds.
		if (!session.isOpened()) {
			prefsEditor = prefs.edit();
			prefsEditor.remove("facebook_user_name");
			prefsEditor.commit();

			login();
		}

		refreshAccountState();
		userName = prefs.getString("facebook_user_name", "");
		accountText.setText("@" + userName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
		Session session = Session.getActiveSession();

		// A failed or closed login ends the screen; an open session with no known name fetches the
		// profile.
		if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED) || session.getState().equals(SessionState.CLOSED)) {
			Toast.makeText(FacebookActivity.this, getString(R.string.msg_facebook_login_failed), Toast.LENGTH_LONG).show();
			FacebookActivity.this.finish();
		} else if (session.getState().equals(SessionState.OPENED)) {
			if (userName.length() <= 0)
				fetchUserProfile(session);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Facebookのlifecycleハンドラ
		lifecycleHelper.onPause();
		// Removes dialog 0 when the screen leaves the foreground, so the field does not point at a
		// dismissed dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(0);
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Facebookのlifecycleハンドラ
		lifecycleHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Facebookのlifecycleハンドラ
		lifecycleHelper.onSaveInstanceState(outState);
	}

	/**
	 * A closed session cannot be reopened, so a fresh one replaces it as the active session before
	 * openForRead.
	 */
	private void login() {
		final Session.OpenRequest request = new Session.OpenRequest(this).setCallback(sessionCallback);

		Session session = Session.getActiveSession();

		if (!session.isOpened()) {
			if (session.isClosed()) {
				session = new Session(this);
				Session.setActiveSession(session);
			}

			session.openForRead(request);
		} else
			Session.openActiveSession(this, true, sessionCallback);
	}

	/**
	 * Shows dialog 0 and requests the current user asynchronously. On success the name goes to the
	 * field, the label and preferences, and the buttons are refreshed. A null user is treated as a
	 * login failure and closes the screen.
	 */
	private void fetchUserProfile(Session session) {
		showDialog(0);

		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {

				if (user != null) {
					if (user.getName() != null) {
						userName = user.getName();

						accountText.setText("@" + userName);

						prefsEditor = prefs.edit();
						prefsEditor.putString("facebook_user_name", userName);
						prefsEditor.commit();

						refreshAccountState();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						dismissDialog(0);
						progressDialog = null;
					}
				} else {
					Toast.makeText(FacebookActivity.this, getString(R.string.msg_facebook_login_failed), Toast.LENGTH_SHORT).show();
					FacebookActivity.this.finish();
				}
			}
		}).executeAsync();
	}

	/**
	 * Builds a link-share post from the edited text, the intent's URL and string resources, and
	 * POSTs it to me/feed. The result comes back in the callback below.
	 */
	private void postToFeed() {
		showDialog(0);

		Bundle params = new Bundle();

		params.putString("message", inputText.getText().toString());
		params.putString("name", getString(R.string.facebook_linkshare_title));
		params.putString("link", postUrl);
		params.putString("picture", getString(R.string.facebook_linkshare_picture));
		params.putString("caption", getString(R.string.facebook_linkshare_caption));
		params.putString("description", getString(R.string.facebook_linkshare_description));

		try {
			JSONObject privacyEveryone = new JSONObject();

			// Privacy is sent as the JSON text {"value":"EVERYONE"}; if building it throws, the
			// post goes out without a privacy field.
			privacyEveryone.put("value", "EVERYONE");

			params.putString("privacy", privacyEveryone.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {

				// Example: the first error clears canRetryPost and posts again; a second error
				// shows the failure toast and sets the flag back to true, so a later tap again
				// gets one retry.
				if (response.getError() != null && canRetryPost) {
					response.getError().getException().toString();

					// retry the post once
					canRetryPost = false;

					postToFeed();
				} else {

					if (progressDialog != null && progressDialog.isShowing()) {
						dismissDialog(0);
						progressDialog = null;
					}

					String msg = (response.getError() == null) ? getString(R.string.msg_facebook_succeeded) : getString(R.string.msg_facebook_failed);

					Toast.makeText(FacebookActivity.this, msg, Toast.LENGTH_SHORT).show();

					// Only a successful post closes the screen, triggers the review prompt and
					// logs a share event.
					if (response.getError() == null) {
						FacebookActivity.this.finish();

						OSServiceHelpers.showReviewCallback(true);

						Answers.getInstance().logShare(new ShareEvent().putMethod("Facebook"));
					}

					canRetryPost = true;
				}
			}
		};

		Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, callback);

		request.executeAsync();
	}

	/**
	 * Receives every session state change. OPENED_TOKEN_UPDATED follows a publish-permission
	 * grant, so it resumes the pending post; any other open state fetches the name if none is
	 * known.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (session.isOpened()) {
				if (state == SessionState.OPENED_TOKEN_UPDATED) {
					postToFeed();
				} else if (userName.length() <= 0) {
					fetchUserProfile(session);
				}
			}
		}
	};

	/**
	 * When open, send is enabled and the account button offers logout after a confirm. When not
	 * open, send is disabled and the account button starts login.
	 */
	private void refreshAccountState() {
		if (Session.getActiveSession().isOpened()) {
			sendButton.setEnabled(true);

			accountText.setText("@" + userName);

			accountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyHelpers.confirm(getString(R.string.msg_facebook_logout), null, new Runnable() {
						public void run() {
							Session session = Session.getActiveSession();

							// Clears the token and the stored name together, so the next visit
							// starts a fresh login.
							if (!session.isClosed()) {
								session.closeAndClearTokenInformation();

								prefsEditor = prefs.edit();
								prefsEditor.remove("facebook_user_name");
								prefsEditor.commit();
							}

							FacebookActivity.this.finish();
						}
					});
				}
			});
		} else {
			sendButton.setEnabled(false);

			accountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					login();
				}
			});
		}
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// No active session counts as no permission.
		return session != null && session.getPermissions().contains("publish_actions");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 builds a spinner the user cannot cancel by back or touch; other ids fall back to
		// the superclass.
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
		// Keeps the shown instance so the null-and-isShowing checks elsewhere can dismiss it.
		progressDialog = dialog;
	}

	class FacebookGraphUserCallback implements Request.GraphUserCallback {
		private ProgressDialog progressDialog;

		@Override
		public void onCompleted(GraphUser user, Response response) {
			progressDialog.dismiss();
		}
	}
}
