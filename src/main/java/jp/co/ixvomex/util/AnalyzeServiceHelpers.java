/*
 * Sends play, screen, button and foreground events to AAnalyze, mostly with the current activity
 * as context. Each event line has five comma-separated fields, with a numeric code first and the
 * event name last; for example, addEventButton("title", "start") sends "6,title,start,0,BUTTON".
 */
package jp.co.ixvomex.util;

import android.app.Activity;

import jp.co.ixvomex.analyze.AAnalyze;

public abstract class AnalyzeServiceHelpers {
	/**
	 * Records the day's first use (APP_ACTIVE_DAY) once a day.
	 */
	public static void activeEventIf0() {
		Activity activity = MyHelpers.currentActivity;
		AAnalyze.logActiveDay(activity);
	}
	public static void addEventPlayGame(int gameType, int gameLevel,
			int gameResult) {
		Activity activity = MyHelpers.currentActivity;
		// Unlike the other events, this call passes no activity.
		AAnalyze.logPlayGame(gameType, gameLevel, gameResult);
	}
	public static void addEventViewChange(String viewName) {
		Activity activity = MyHelpers.currentActivity;
		AAnalyze.logEvent(activity, "5," + viewName + ",0,0,VIEW_CHANGE");
	}
	public static void addEventButton(String screen, String buttonName) {
		Activity activity = MyHelpers.currentActivity;
		AAnalyze.logEvent(activity, "6," + screen + "," + buttonName + ",0,BUTTON");
	}
	public static void addEventAppForeground() {
		Activity activity = MyHelpers.currentActivity;
		AAnalyze.logEvent(activity, "2,0,0,0,APP_FOREGROUND");
	}
	public static void save() {
		Activity activity = MyHelpers.currentActivity;
		AAnalyze.save(activity);
	}
}
