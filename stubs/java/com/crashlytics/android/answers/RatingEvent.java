/* Stand-in for Crashlytics Answers' RatingEvent (com.crashlytics.android.answers). */
package com.crashlytics.android.answers;

public class RatingEvent {
}
