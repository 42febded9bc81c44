/* Stand-in for i-mobile's ImobileSdkAdListener (jp.co.imobile.sdkads.android); see standin.AdNetworks. */
package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

import java.util.List;

public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }

    public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeObject> nativeAdDataList) {
    }

    public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
    }
}
