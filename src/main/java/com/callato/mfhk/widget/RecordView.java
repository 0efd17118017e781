/*
 * A FrameLayout that shows a weekly check-in dialog, sizes its seven day cells to the screen
 * width, and marks signed-in days with a background image and a flip animation. A stored integer
 * flag named "first" picks the mode. When it is 1, a banner express ad is requested into the
 * record_ad container and the play button starts the current activity's video ad flow; otherwise
 * the play button only reports "close". Button results reach the JavaScript side through the
 * static mCallBack. The ad loads asynchronously, gets its listeners, is rendered, and has its view
 * inserted on render success; it is destroyed when the view detaches.
 */
package com.callato.mfhk.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.callato.mfhk.WXPageActivity;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.HardwareUtil;
import com.callato.mfhk.util.SharedUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.apache.weex.bridge.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordView extends FrameLayout {
    private TTAdNative mTTAdNative;
    private View mView;
    private FrameLayout mExpressContainer;
    private final Context mContext;
    private TTNativeExpressAd mTTAd;
    /**
     * Static, so it is shared by every instance and assigned from outside; each button checks it
     * for null before invoking. invokeAndKeepAlive lets the same callback be called again on later
     * taps.
     */
    public static JSCallback mCallBack;

    public RecordView(@NonNull Context context) {
        this(context, null);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * Releases the loaded ad, if any, once the view leaves the window. mTTAd stays null when no ad
     * was ever delivered, for example when the flag was not 1 or loading failed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * Runs from the constructor, so all child views exist before any setter or playAnimation call.
     * The flag is read here only once for the initial UI and ad request, but it is read again on
     * every tap, so a later change affects taps without reloading the ad.
     */
    @SuppressLint("SetTextI18n")
    public void initViews() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mView = View.inflate(mContext, R.layout.dialog_record, null);
        mExpressContainer = mView.findViewById(R.id.record_ad);
        addView(mView);
        mView.findViewById(R.id.record_play).setOnClickListener(view1 -> {
            // The flag is re-read at tap time rather than cached from initViews.
            if (SharedUtil.getIntFlag("first", 0) == 1) {
                // This requires the foreground activity to be a WXPageActivity; the cast is not
                // guarded.
                WXPageActivity mActivity = (WXPageActivity) ActivityManager.getManager().currentActivity();
                // The lambda passed to actionVideoAd reports "finish" to JavaScript and then sends
                // a MFHKBUTTON_CLICK analytics event with the click and scene properties.
                mActivity.actionVideoAd(() -> {
                    if (mCallBack != null) {
                        mCallBack.invokeAndKeepAlive("finish");
                    }
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("MFHKBUTTON_CLICK_CLICK", "签到打卡");
                        mJsonObject.put("MFHKBUTTON_CLICK_SCENE", "首页");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //监听神策
                    SensorsDataAPI.sharedInstance().track("MFHKBUTTON_CLICK", mJsonObject);
                });
            } else {
                // In the plain mode the play button behaves like the close link.
                if (mCallBack != null) {
                    mCallBack.invokeAndKeepAlive("close");
                }
            }
        });
        mView.findViewById(R.id.record_close).setOnClickListener(view -> {
            if (mCallBack != null) {
                mCallBack.invokeAndKeepAlive("close");
            }
        });
        ((TextView) mView.findViewById(R.id.record_close)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ((TextView) mView.findViewById(R.id.record_close)).getPaint().setAntiAlias(true);//抗锯齿

        ((TextView) mView.findViewById(R.id.record_play)).setText("好的");
        // Default mode: the play button reads "好的" and the close link is hidden; the flag check
        // below overrides both.
        mView.findViewById(R.id.record_close).setVisibility(GONE);


        // With the flag at 1, the ad is requested, the play button invites watching a video, and
        // the underlined close link becomes visible.
        if (SharedUtil.getIntFlag("first", 0) == 1) {
            loadExpressAd();
            ((TextView) mView.findViewById(R.id.record_play)).setText("点我看视频，奖励再翻倍");
            mView.findViewById(R.id.record_close).setVisibility(VISIBLE);

        }

        //签到UI处理

        float x = mContext.getResources().getDimension(R.dimen.x1);

        // Width per day cell is the screen width minus 78 units of the x1 dimension, split eight
        // ways. For example, a 1080 px screen with x1 = 1 px gives (1080 − 78) / 8 = 125.25,
        // truncated to 125 px.
        int w = (int) ((HardwareUtil.getScreenWidth() - x * 78) / 8 - 0);

        // The same width is written into each day's existing layout params; this runs before the
        // first layout pass, so no requestLayout is needed.
        mView.findViewById(R.id.day1).getLayoutParams().width = w;
        mView.findViewById(R.id.day2).getLayoutParams().width = w;
        mView.findViewById(R.id.day3).getLayoutParams().width = w;
        mView.findViewById(R.id.day4).getLayoutParams().width = w;
        mView.findViewById(R.id.day5).getLayoutParams().width = w;
        mView.findViewById(R.id.day6).getLayoutParams().width = w;
        mView.findViewById(R.id.day7).getLayoutParams().width = w;
    }

    /**
     * 请求广告并接收监听器回调
     */
    private void loadExpressAd() {
        // Clears any earlier ad view first. The request asks for one banner of 300×130 dp, and the
        // result arrives later on the listener.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945758301") //广告位id
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(300, 130) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load leaves the container empty instead of keeping a stale ad.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result is ignored, leaving mTTAd unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the single-ad request; it is kept in mTTAd
                // so onDetachedFromWindow can destroy it.
                mTTAd = ads.get(0);
                //设置轮播的时间间隔
                mTTAd.setSlideIntervalTime(30 * 1000);
                // Listeners are attached before render so that onRenderSuccess can place the view.
                bindAdListener(mTTAd);

                mTTAd.render();
            }
        });
    }

    /**
     * Wires render, dislike and, for download-type ads, download callbacks. Non-download ads
     * return early, so for them render is called only by loadExpressAd.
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
            public void onRenderFail(View view, String msg, int code) {
                Log.d("substring", msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                // On render success the container is cleared first, so it holds at most one ad
                // view even if success is reported more than once.
                mExpressContainer.addView(ad.getExpressAdView());

            }
        });
        //dislike设置
        bindDislike(ad);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {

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

    /**
     * The cast requires the view to have been created with an Activity context.
     */
    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(((Activity) mContext), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int i, String s) {
                // Choosing a dislike reason removes the ad from the dialog.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }
        });
    }

    /**
     * Plays the rotate_in_anim animator set on one day cell. When it ends, the cell switches to
     * the signed-in background, so the flip finishes on the new image.
     */
    public void playAnimation(View view) {
        final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.rotate_in_anim);

        set.setTarget(view);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackgroundResource(R.drawable.dialog_record_bg1_icon);

            }
        });
        set.start();
    }

    /**
     * Sets the signed-in background at once, with no animation, on each given cell; an empty
     * argument list does nothing.
     */
    private void setBackgroundResource(View... views) {
        for (View v : views) {
            v.setBackgroundResource(R.drawable.dialog_record_bg1_icon);
        }
    }

    public void setPoint(String point) {
        ((TextView) mView.findViewById(R.id.record_point)).setText(point);
    }

    /**
     * Replaces the play button text only in ad mode, so in plain mode it keeps "好的".
     */
    public void setDPoint(String point) {
        if (SharedUtil.getIntFlag("first", 0) == 1) {
            ((TextView) mView.findViewById(R.id.record_play)).setText(point);
        }
    }

    public void setCloseStr(String point) {
        ((TextView) mView.findViewById(R.id.record_close)).setText(point);
    }

    /**
     * This overloads View.setTag(Object): calls with a String argument land here and change the
     * record_tag text instead of storing a view tag.
     */
    public void setTag(String tag) {
        ((TextView) mView.findViewById(R.id.record_tag)).setText(tag);
    }

    /**
     * Writes the title with the count, then marks earlier days statically and animates only the
     * current one. For example, currentDay = 3 gives day1 and day2 the signed-in background and
     * animates day3, which gets it when the animation ends.
     */
    public void playAnimation(int currentDay) {
        TextView d1 = mView.findViewById(R.id.day1);
        TextView d2 = mView.findViewById(R.id.day2);
        TextView d3 = mView.findViewById(R.id.day3);
        TextView d4 = mView.findViewById(R.id.day4);
        TextView d5 = mView.findViewById(R.id.day5);
        TextView d6 = mView.findViewById(R.id.day6);
        TextView d7 = mView.findViewById(R.id.day7);

        ((TextView) mView.findViewById(R.id.record_title)).setText("本周已签到 " + currentDay + " 天");

        switch (currentDay) {
            case 1:
                playAnimation(d1);
                break;
            case 2:
                setBackgroundResource(d1);
                playAnimation(d2);
                break;
            case 3:
                setBackgroundResource(d1, d2);
                playAnimation(d3);
                break;
            case 4:
                setBackgroundResource(d1, d2, d3);
                playAnimation(d4);
                break;
            case 5:
                setBackgroundResource(d1, d2, d3, d4);
                playAnimation(d5);
                break;
            case 6:
                setBackgroundResource(d1, d2, d3, d4, d5);
                playAnimation(d6);
                break;
            case 7:
                setBackgroundResource(d1, d2, d3, d4, d5, d6);
                playAnimation(d7);
                break;
            // Values outside 1 to 7 update only the title text.
            default:
                break;
        }
    }

}
