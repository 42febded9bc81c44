/*
 * Base for every screen: on create and restart it records itself in MyHelpers.currentActivity and
 * checks how long the app was away. Each pause stamps a time in a static shared by all screens.
 * Restart shows any pending alert once. It also removes the title bar and releases web image views
 * on destroy.
 */
package jp.co.ixvomex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.co.ixvomex.util.MyHelpers;

public class MyBaseActivity extends Activity {

	static long lastPauseTime;
	static String pendingAlertMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Activity parentActivity = MyHelpers.currentActivity;
		MyHelpers.currentActivity = this;

		logForegroundReturn();

		super.onCreate(savedInstanceState);
		// Must run before subclasses call setContentView, which is why it sits here in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Example: paused at 10000 ms and resumed at 16000 ms gives 6000 > 5000, so lastPauseTime
	 * resets to 0; zero means no return is pending.
	 */
	private static void logForegroundReturn() {
		long current = System.currentTimeMillis();
		// 直前にバックグラウンドには回っていて、5秒以上経過している場合、Forgroundに復帰と判断する
		if (lastPauseTime > 0 && (current - lastPauseTime) > 5000) {
			String.format("applicationWillEnterForeground %d %d %d", Long.valueOf(current - lastPauseTime), Long.valueOf(current), Long.valueOf(lastPauseTime));
			lastPauseTime = 0;
		}
	}
	@Override
	public void onRestart() {
		MyHelpers.currentActivity = this;

		logForegroundReturn();

		super.onRestart();
		// Cleared after showing so the message appears only once.
		if (pendingAlertMessage != null) {
			MyHelpers.alert(null, pendingAlertMessage);
			pendingAlertMessage = null;
		}
	}

	@Override
	public void onPause() {
		lastPauseTime = System.currentTimeMillis();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		MyHelpers.releaseChildWebImageView(getWindow().getDecorView());
		super.onDestroy();
	}

	public void onClickBack(final View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
