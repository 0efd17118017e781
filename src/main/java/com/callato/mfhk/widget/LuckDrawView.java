/*
 * Shows a panel that offers a draw chance for watching a rewarded video, with exchange and close
 * actions and a banner ad below them. The constructor inflates the layout, wires the buttons to
 * the caller's CallBack and starts the banner load. A loaded banner is rendered and placed in the
 * ad container on render success, while load errors and dislike choices empty the container. The
 * ad is destroyed when the view leaves the window. The context must be an Activity, because the
 * dislike setup casts it.
 */
package com.callato.mfhk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.callato.mfhk.R;
import com.callato.mfhk.ad.RewardVideoAd;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckDrawView extends FrameLayout {

    private final Context mContext;
    private View mView;
    private CallBack mLuckCallBack;
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    /**
     * The loaded banner, kept so onDetachedFromWindow can destroy it; it stays null until a load
     * returns an ad.
     */
    private TTNativeExpressAd mTTAd;

    public LuckDrawView setLuckCallBack(CallBack luckCallBack) {
        mLuckCallBack = luckCallBack;
        return this;
    }

    public LuckDrawView(@NonNull Context context) {
        this(context, null);
    }

    public LuckDrawView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckDrawView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mTTAd) {
            mTTAd.destroy();
        }
    }


    @SuppressLint("SetTextI18n")
    public void initViews() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mView = View.inflate(mContext, R.layout.dialog_luck_draw, null);
        TextView recordPoint = mView.findViewById(R.id.record_point);
        // Renders the label with the count 1 in red (#FF1313) through HTML font markup.
        recordPoint.setText(Html.fromHtml("兑换 <font color=#FF1313>1</font> 次抽奖机会"));
        mExpressContainer = mView.findViewById(R.id.record_ad);
        addView(mView);


        // Registers the reward callback on RewardVideoAd before starting that activity. When the
        // callback runs it calls play, then tracks an event with the keys MFHKBUTTON_CLICK_CLICK
        // and MFHKBUTTON_CLICK_SCENE built from eventName.
        mView.findViewById(R.id.record_play).setOnClickListener(view -> {
            final String eventName = "MFHKBUTTON_CLICK";
            RewardVideoAd.setCallBack(() -> {
                if (mLuckCallBack != null) {
                    mLuckCallBack.play();
                }
                JSONObject click = new JSONObject();
                try {
                    click.put(eventName + "_CLICK", "看视频兑换抽奖次数");
                    click.put(eventName + "_SCENE", "赚钱大厅");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SensorsDataAPI.sharedInstance().track(eventName, click);
            },"YOUR_REWARD_AD_CODE_ID");
            Intent gotoActivity = new Intent(mContext, RewardVideoAd.class);
            mContext.startActivity(gotoActivity);
        });

        mView.findViewById(R.id.record_close).setOnClickListener(view -> {
            if (mLuckCallBack != null) {
                mLuckCallBack.close();
            }
        });

        mView.findViewById(R.id.record_exchange).setOnClickListener(view -> {
            if (mLuckCallBack != null) {
                mLuckCallBack.exchange();
            }
        });

        ((TextView) mView.findViewById(R.id.record_close)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) mView.findViewById(R.id.record_close)).getPaint().setAntiAlias(true);

        // The banner load starts during construction, and its result arrives later through the
        // listener in loadExpressAd.
        loadExpressAd();

        mView.findViewById(R.id.record_close).setVisibility(VISIBLE);

    }


    private void loadExpressAd() {

        // Requested express size of 300 by 130, passed to an ad slot that asks for a single ad.
        float expressViewWidth = 300;
        float expressViewHeight = 130;

        // Empties the container before the request, so an old banner is gone while the new one
        // loads.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_AD_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container as it is; otherwise only the first ad
                // is used, since the slot asks for one.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // Sets the carousel interval to 30 * 1000 = 30000, that is 30 seconds in
                // milliseconds.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Attaches the interaction and dislike listeners to ad, plus a download listener for
     * download-type ads.
     */
    private void bindAdListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(android.view.View view, String msg, int code) {
                Log.d("substring", msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces whatever the container holds with the rendered ad view.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(ad.getExpressAdView());
            }
        });
        bindDislike(ad);

        // Non-download ads return here and rely on the render call in onNativeExpressAdLoad; only
        // download ads reach the render below.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
        ad.render();
    }

    private void bindDislike(TTNativeExpressAd ad) {

        // Casts the context to Activity. Picking any dislike option removes the ad from the
        // container.
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }

            @Override
            public void onShow() {
            }
        });

    }

    /**
     * Sets the exchange button's text; it works any time after construction, because initViews has
     * already inflated mView.
     */
    public void setContent(String content) {
        TextView recordExchange = mView.findViewById(R.id.record_exchange);
        recordExchange.setText(content);
    }


    /**
     * Actions forwarded from the panel: play after the reward video callback, and exchange and
     * close from their buttons.
     */
    public interface CallBack {
        void play();

        void exchange();

        void close();
    }

}
