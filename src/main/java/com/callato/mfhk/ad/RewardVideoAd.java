package com.callato.mfhk.ad;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Plays one reward video for the code id set with setCallBack; when the video is closed the callback
 * runs once and the screen finishes; when no ad can be loaded the screen finishes without it.
 */
public class RewardVideoAd extends Activity {

    /**
     * Static so the caller can hand over the callback and code id before the screen starts; both
     * stay until the next setCallBack.
     */
    private static CallBack mCallBack;
    private static String mCodeId;

    public static void setCallBack(CallBack callBack, String codeId) {
        mCallBack = callBack;
        mCodeId = codeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mCodeId).setAdCount(1).build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Cleared so a failed load never reports an end to the caller.
                mCallBack = null;
                finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(() -> onEnd());
                ad.showRewardVideoAd(RewardVideoAd.this);
            }
        });
    }

    private void onEnd() {
        // Taken and cleared before it runs, so the callback fires at most once even if the close
        // is reported again.
        CallBack callBack = mCallBack;
        mCallBack = null;
        if (callBack != null) {
            callBack.onEnd();
        }
        finish();
    }

    public interface CallBack {
        void onEnd();
    }
}
