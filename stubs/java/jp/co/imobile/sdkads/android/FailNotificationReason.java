/* Stand-in for i-mobile's FailNotificationReason (jp.co.imobile.sdkads.android); see standin.AdNetworks. */
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason { AD_NOT_READY, NOT_DELIVERY_AD }
