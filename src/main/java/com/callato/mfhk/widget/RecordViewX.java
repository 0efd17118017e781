/*
 * A FrameLayout showing a configurable weekly check-in dialog whose background, button image,
 * per-day images and point labels come from a JSON string given to setJsonStr and are loaded with
 * Glide. The stored flag "first" decides whether the image play button is shown, whether a banner
 * express ad is loaded, and whether a tap starts the activity's video ad flow or reports "close"
 * through the static mCallBack. playAnimation(int) marks the first days as signed, with the
 * success image and white text, and remembers the count in mCurrentDay. setJsonStr replays it
 * after storing the success image and materialType, so either call can come first.
 */
package com.callato.mfhk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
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
import com.callato.mfhk.util.SharedUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.apache.weex.bridge.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordViewX extends FrameLayout {
    private TTAdNative mTTAdNative;
    private View mView;
    private FrameLayout mExpressContainer;
    private final Context mContext;
    private TTNativeExpressAd mTTAd;
    /**
     * Static and shared by every instance; it is assigned from outside and checked for null before
     * each use.
     */
    public static JSCallback mCallBack;
    /**
     * Image source for signed days, read from "successMaterial". While it is null or empty,
     * setBackgroundResource falls back to the bundled icon_bg_recorded.
     */
    private String mSuccessMaterial;
    /**
     * Compared with "2" in playAnimation to hide the third day's point label before that day is
     * signed; set from the config's third entry.
     */
    private String materialType = "1";//点数背景
    /**
     * The last day count passed to playAnimation, so setJsonStr can reapply it after reloading
     * images. At 0 the replay does nothing.
     */
    private int mCurrentDay = 0;//当前签到天数

    public RecordViewX(@NonNull Context context) {
        this(context, null);
    }

    public RecordViewX(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordViewX(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * Destroys the loaded ad, if any, when the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * Runs in the constructor. The flag is checked once here for visibility and the ad request,
     * and again on every tap.
     */
    @SuppressLint({"SetTextI18n", "CutPasteId"})
    public void initViews() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mView = View.inflate(mContext, R.layout.dialog_recordx, null);
        mExpressContainer = mView.findViewById(R.id.record_ad);
        addView(mView);
        mView.findViewById(R.id.record_play).setOnClickListener(view1 -> {
            if (SharedUtil.getIntFlag("first", 0) == 1) {
                // The cast assumes the foreground activity is a WXPageActivity. The callback
                // reports "finish" and then sends the click analytics event.
                WXPageActivity mActivity = (WXPageActivity) ActivityManager.getManager().currentActivity();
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
                if (mCallBack != null) {
                    mCallBack.invokeAndKeepAlive("close");
                }
            }
        });
        // The play button starts hidden and is shown only in ad mode, so the plain-mode else
        // branch above is reached only if the flag changes after construction.
        mView.findViewById(R.id.record_play).setVisibility(GONE);


        if (SharedUtil.getIntFlag("first", 0) == 1) {
            loadExpressAd();
            mView.findViewById(R.id.record_play).setVisibility(VISIBLE);

        }

    }

    /**
     * 请求广告并接收监听器回调
     */
    private void loadExpressAd() {
        // Clears the container, then asynchronously requests one 300×130 dp banner; results come
        // back on the listener.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945758301") //广告位id
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(300, 130) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result list is ignored.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Keeps the first ad for later destruction, sets a 30-second carousel interval,
                // binds listeners, then renders.
                mTTAd = ads.get(0);
                //设置轮播的时间间隔
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd);

                mTTAd.render();
            }
        });
    }

    /**
     * Attaches render and dislike callbacks; only download-type ads get a download listener and an
     * extra render call here.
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
                // Clearing before adding keeps at most one ad view in the container.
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

    private void bindDislike(TTNativeExpressAd ad) {
        // Requires an Activity context for the dislike dialog; choosing a reason removes the ad.
        ad.setDislikeCallback(((Activity) mContext), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int i, String s) {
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
     * Loads the success image, or the bundled one when none is configured, into each given day
     * image, with icon_bg shown while loading. Glide replaces any earlier request on the same
     * ImageView, so this overrides the per-day images set by setJsonStr.
     */
    private void setBackgroundResource(ImageView... views) {
        for (ImageView v : views) {
            // The Object casts give the conditional a single type, so the same Glide load call
            // accepts either a drawable id or a string.
            Glide.with(this).load((TextUtils.isEmpty(mSuccessMaterial) ? (Object) R.drawable.icon_bg_recorded : (Object) mSuccessMaterial)).placeholder(R.drawable.icon_bg).into(v);
        }
    }

    /**
     * Turns the label and point texts of signed days white.
     */
    private void setFontColor(TextView... views) {
        for (TextView v : views) {
            v.setTextColor(Color.parseColor("#ffffff"));
        }
    }


    /**
     * Applies the dialog configuration; an empty or null string returns at once and changes
     * nothing. It needs "signConfig" with at least seven entries, each read by position, and
     * missing "popupBackground" or "doubleMaterial" values leave the placeholders in place.
     */
    @SuppressLint("SetTextI18n")
    public void setJsonStr(String jsonString) {

        if (TextUtils.isEmpty(jsonString)) return;
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
        //背景
        ImageView bgth = mView.findViewById(R.id.bg_record);
        Glide.with(this).load(jsonObject.get("popupBackground")).placeholder(R.drawable.record_bg).into(bgth);
        //翻倍按钮
        ImageView btn = mView.findViewById(R.id.record_play);
        Glide.with(this).load(jsonObject.get("doubleMaterial")).placeholder(R.drawable.record_bg_btn).into(btn);
        //日期数据
        JSONArray arrays = jsonObject.getJSONArray("signConfig");

        //标签背景
        ImageView d1 = mView.findViewById(R.id.day1);
        ImageView d2 = mView.findViewById(R.id.day2);
        ImageView d3 = mView.findViewById(R.id.day3);
        ImageView d4 = mView.findViewById(R.id.day4);
        ImageView d5 = mView.findViewById(R.id.day5);
        ImageView d6 = mView.findViewById(R.id.day6);
        ImageView d7 = mView.findViewById(R.id.day7);
        //背景代号
        Glide.with(this).load(arrays.getJSONObject(0).get("material")).placeholder(R.drawable.icon_bg).into(d1);
        // Each day image shows its entry's "material" and uses icon_bg as the placeholder; day 7
        // uses icon_bg_7 instead.
        Glide.with(this).load(arrays.getJSONObject(1).get("material")).placeholder(R.drawable.icon_bg).into(d2);
        Glide.with(this).load(arrays.getJSONObject(2).get("material")).placeholder(R.drawable.icon_bg).into(d3);
        Glide.with(this).load(arrays.getJSONObject(3).get("material")).placeholder(R.drawable.icon_bg).into(d4);
        Glide.with(this).load(arrays.getJSONObject(4).get("material")).placeholder(R.drawable.icon_bg).into(d5);
        Glide.with(this).load(arrays.getJSONObject(5).get("material")).placeholder(R.drawable.icon_bg).into(d6);
        Glide.with(this).load(arrays.getJSONObject(6).get("material")).placeholder(R.drawable.icon_bg_7).into(d7);
        ((TextView) mView.findViewById(R.id.day7Str)).setTextColor(Color.parseColor("#ffffff"));//7天 特殊处理
        //积分
        ((TextView) mView.findViewById(R.id.day1Point)).setText("x" + arrays.getJSONObject(0).get("signPoint"));
        ((TextView) mView.findViewById(R.id.day2Point)).setText("x" + arrays.getJSONObject(1).get("signPoint"));
        ((TextView) mView.findViewById(R.id.day3Point)).setText("x" + arrays.getJSONObject(2).get("signPoint"));
        ((TextView) mView.findViewById(R.id.day4Point)).setText("x" + arrays.getJSONObject(3).get("signPoint"));
        ((TextView) mView.findViewById(R.id.day5Point)).setText("x" + arrays.getJSONObject(4).get("signPoint"));
        ((TextView) mView.findViewById(R.id.day6Point)).setText("x" + arrays.getJSONObject(5).get("signPoint"));
        // A missing "successMaterial" leaves mSuccessMaterial null, so the bundled image is used.
        // This runs after all the Glide loads, so an earlier missing entry stops the method before
        // mSuccessMaterial is stored.
        mSuccessMaterial = jsonObject.getString("successMaterial");
        // Only the third entry's materialType matters, because playAnimation toggles only the
        // third day's point label.
        materialType = arrays.getJSONObject(2).get("materialType").toString();//点数背景判断
        // Replays the remembered day so signed days switch from the config images to the success
        // image just stored. Before any playAnimation call, mCurrentDay is 0 and nothing changes.
        playAnimation(mCurrentDay);

    }


    /**
     * Marks days 1 to currentDay as signed, capped at 6, by loading the success image and
     * whitening their texts. Day 7 has no point label and keeps its own image.
     */
    public void playAnimation(int currentDay) {
        TextView d1 = mView.findViewById(R.id.day1Str);
        TextView d2 = mView.findViewById(R.id.day2Str);
        TextView d3 = mView.findViewById(R.id.day3Str);
        TextView d4 = mView.findViewById(R.id.day4Str);
        TextView d5 = mView.findViewById(R.id.day5Str);
        TextView d6 = mView.findViewById(R.id.day6Str);
        //积分
        TextView d1Point = mView.findViewById(R.id.day1Point);
        TextView d2Point = mView.findViewById(R.id.day2Point);
        TextView d3Point = mView.findViewById(R.id.day3Point);
        TextView d4Point = mView.findViewById(R.id.day4Point);
        TextView d5Point = mView.findViewById(R.id.day5Point);
        TextView d6Point = mView.findViewById(R.id.day6Point);

        //标签背景
        ImageView day1 = mView.findViewById(R.id.day1);
        ImageView day2 = mView.findViewById(R.id.day2);
        ImageView day3 = mView.findViewById(R.id.day3);
        ImageView day4 = mView.findViewById(R.id.day4);
        ImageView day5 = mView.findViewById(R.id.day5);
        ImageView day6 = mView.findViewById(R.id.day6);


        // Example: currentDay = 2 with materialType "2" marks days 1–2 and hides the third day's
        // point label; with any other type, that label stays visible.
        switch (currentDay) {

            case 1:
                setBackgroundResource(day1);
                setFontColor(d1, d1Point);

                d3Point.setVisibility(materialType.equals("2") ? View.GONE : View.VISIBLE);

                break;
            case 2:
                setBackgroundResource(day1, day2);
                setFontColor(d1, d1Point
                        , d2, d2Point);
                d3Point.setVisibility(materialType.equals("2") ? View.GONE : View.VISIBLE);

                break;
            case 3:
                setBackgroundResource(day1, day2, day3);
                setFontColor(d1, d1Point
                        , d2, d2Point
                        , d3, d3Point);
                // From day 3 on, the third day's point label is always visible whatever the type.
                d3Point.setVisibility(View.VISIBLE);

                break;
            case 4:
                setBackgroundResource(day1, day2, day3, day4);
                setFontColor(d1, d1Point
                        , d2, d2Point
                        , d3, d3Point
                        , d4, d4Point);
                d3Point.setVisibility(View.VISIBLE);

                break;
            case 5:
                setBackgroundResource(day1, day2, day3, day4, day5);
                setFontColor(d1, d1Point
                        , d2, d2Point
                        , d3, d3Point
                        , d4, d4Point
                        , d5, d5Point);
                d3Point.setVisibility(View.VISIBLE);

                break;
            // Day 7 is handled like day 6; the seventh image and text are not changed here.
            case 6:
            case 7:
                setBackgroundResource(day1, day2, day3, day4, day5, day6);
                setFontColor(d1, d1Point
                        , d2, d2Point
                        , d3, d3Point
                        , d4, d4Point
                        , d5, d5Point
                        , d6, d6Point);
                d3Point.setVisibility(View.VISIBLE);

                break;
            // Any other value, including 0, changes no views but is still stored below.
            default:
                break;
        }
        // Stored even for values with no effect, so a later setJsonStr replays exactly what was
        // last requested.
        mCurrentDay = currentDay;
    }
}
