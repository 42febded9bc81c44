/*
 * Passes analytics events and screen names unchanged to MyHelpers.
 */
package jp.co.ixvomex.util;

public abstract class GoogleAnalyticsServiceHelpers {
	public static void sendEvent(String category, String action, String label) {
		MyHelpers.sendGAEventName(category, action, label);
	}
	public static void sendScreenName(String name) {
		MyHelpers.sendGAScreenName(name);
	}
}
