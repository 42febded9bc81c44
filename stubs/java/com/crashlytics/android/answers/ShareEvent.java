/* Stand-in for Crashlytics Answers' ShareEvent (com.crashlytics.android.answers): the share method. */
package com.crashlytics.android.answers;

public class ShareEvent {
    String method;

    public ShareEvent putMethod(String method) {
        this.method = method;
        return this;
    }
}
