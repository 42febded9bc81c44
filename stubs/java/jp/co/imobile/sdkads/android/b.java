/*
 * Stand-in for i-mobile's failure reason under its obfuscated name b (jp.co.imobile.sdkads.android),
 * as the code spells it beside the plain FailNotificationReason; see standin.AdNetworks.
 */
package jp.co.imobile.sdkads.android;

public enum b { AD_NOT_READY, NOT_DELIVERY_AD }
