/*
 * Stand-in for i-mobile's native ad click handler under its obfuscated name k
 * (jp.co.imobile.sdkads.android): a click on the stand-in ad goes nowhere; see standin.AdNetworks.
 */
package jp.co.imobile.sdkads.android;

import android.view.View;

public class k implements View.OnClickListener {
    public k(ImobileSdkAdsNativeObject nativeObject) {
    }

    @Override
    public void onClick(View view) {
    }
}
