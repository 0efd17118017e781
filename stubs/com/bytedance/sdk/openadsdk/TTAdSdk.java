// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): loads no ad; every request answers
// its listener's onError on the main looper, as the SDK does when no ad is filled.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public static final int ERROR_NO_AD = 20001;

    private static final TTAdNative NO_AD = new TTAdNative() {
        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad"));
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad"));
        }
    };

    public static TTAdManager getAdManager() {
        return context -> NO_AD;
    }
}
