/*
 * Builds an ad slot from the creation params, asks the ad SDK for one express banner, renders the
 * first ad returned and swaps its view into a FrameLayout that Flutter shows. The container exists
 * before the load starts, so getView can return it at once. It stays empty until onRenderSuccess
 * and is cleared again on a load error. dispose destroys the loaded ad, if there is one.
 */
package com.callato.huimin.pangleAd.flutter_pangle_ad.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

/**
 * A Pangle express banner as a Flutter platform view. The creation params give the ad's "codeId" and its
 * "width"/"height" in dp; the view stays empty while no ad is loaded.
 */
public class BannerAd implements PlatformView {

    /**
     * Handed to Flutter from the start; each successful render replaces its child.
     */
    private final FrameLayout mContainer;
    /**
     * Null until the load callback delivers an ad, and stays null when the load fails or returns
     * nothing.
     */
    private TTNativeExpressAd mTTAd;

    public BannerAd(Context context, int id, Map<String, Object> params, Activity activity) {
        mContainer = new FrameLayout(context);
        // Width and height go through size, so a missing or non-numeric param becomes 0 instead of
        // throwing; any Number works, e.g. an Integer 320 becomes 320.0f.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId((String) params.get("codeId"))
                .setAdCount(1)
                .setExpressViewAcceptedSize(size(params.get("width")), size(params.get("height")))
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load leaves the container empty.
                mContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only one ad was requested, so only the first one is used; a null or empty list
                // leaves the view blank.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                mTTAd = ads.get(0);
                // The listener is set before render because render reports its outcome through it.
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Clearing first keeps a single banner in the container even if render
                        // succeeds more than once.
                        mContainer.removeAllViews();
                        mContainer.addView(view);
                    }
                });
                mTTAd.render();
            }
        });
    }

    /**
     * Returns 0 for null or non-Number values; a Double such as 50.5 keeps its fraction.
     */
    private static float size(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }

    @Override
    public View getView() {
        return mContainer;
    }

    @Override
    public void dispose() {
        // Covers dispose running before any ad was loaded.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
