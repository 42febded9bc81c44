package jp.co.ixvomex.util;

import android.app.Activity;

import jp.co.ixvomex.analyze.AAnalyze;

public abstract class AnalyzeServiceHelpers {
	/**
	 * Reads the current activity and does nothing else. It records no event.
	 */
	public static void activeEventIf0() {
		Activity activity = MyHelpers.currentActivity;
	}
	public static void addEventPlayGame(int gameType, int gameLevel,
			int gameResult) {
		Activity activity = MyHelpers.currentActivity;
		// Of these methods, only play-game results are forwarded to AAnalyze.
		AAnalyze.logPlayGame(gameType, gameLevel, gameResult);
	}
	public static void addEventViewChange(String viewName) {
		Activity activity = MyHelpers.currentActivity;
	}
	public static void addEventButton(String screen, String buttonName) {
		Activity activity = MyHelpers.currentActivity;
	}
	public static void addEventAppForeground() {
		Activity activity = MyHelpers.currentActivity;
	}
	public static void save() {
		Activity activity = MyHelpers.currentActivity;
	}
}
