/*
 * Stand-in for i-mobile's listener under its obfuscated name h (jp.co.imobile.sdkads.android), as
 * the code spells it beside the plain ImobileSdkAdListener; see standin.AdNetworks.
 */
package jp.co.imobile.sdkads.android;

public abstract class h {
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(b reason) {
    }
}
