// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a loaded reward video (only loaded after a test called
// TTAdSdk.fillNextRewardVideo).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdClose();
    }
}
