/* Stand-in for Amazon Mobile Ads' AdRegistration (com.amazon.device.ads): keeps the app key and test flag. */
package com.amazon.device.ads;

public final class AdRegistration {
    private static String appKey;
    private static boolean testing;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }
}
