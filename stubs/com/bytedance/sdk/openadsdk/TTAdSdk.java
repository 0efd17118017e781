// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): loads no ad; every request answers
// its listener's onError on the main looper, as the SDK does when no ad is filled.
// Test-only: fillNextRewardVideo() makes the next reward-video request load one; shown, it plays for
// 30 seconds on the main looper's clock and then closes (onAdClose).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public static final int ERROR_NO_AD = 20001;

    private static boolean sFillNextRewardVideo;

    public static void fillNextRewardVideo() {
        sFillNextRewardVideo = true;
    }

    private static final TTAdNative NO_AD = new TTAdNative() {
        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad"));
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            if (sFillNextRewardVideo) {
                sFillNextRewardVideo = false;
                new Handler(Looper.getMainLooper()).post(() -> listener.onRewardVideoAdLoad(new RewardVideo()));
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad"));
        }
    };

    public static TTAdManager getAdManager() {
        return context -> NO_AD;
    }

    private static class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener mListener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            mListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // Nothing plays and no reward is given here, only onAdClose after 30 seconds; the SDK
            // plays the video.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }, 30000);
        }
    }
}
