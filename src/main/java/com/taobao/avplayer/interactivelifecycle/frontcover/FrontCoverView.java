/*
 * Manages the front cover shown before playback: an inflated layout with a cover image and a
 * bottom bar for play count and duration. onLifecycle drives it. At BEFORE it shows the cover and
 * fills it from a cached bean, a request through FrontCoverDataProvider, a view supplied by the
 * context, or a bean supplied by the context. At any other stage a visible cover is hidden, with a
 * fade-out when no request is needed. Requested data arrives through onData, while onResult hides
 * the whole cover.
 */
package com.taobao.avplayer.interactivelifecycle.frontcover;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWLifecycleType;
import com.taobao.avplayer.common.LifecycleListener;
import com.taobao.avplayer.common.ResponseCallback;
import com.taobao.avplayer.core.model.DWResponse;
import com.taobao.avplayer.util.PlayCountFormatter;
import com.taobao.avplayer.interactivelifecycle.frontcover.model.DWFrontCoverBean;
import com.taobao.avplayer.interactivelifecycle.frontcover.model.FrontCoverDataProvider;
import com.taobao.avplayer.interactivelifecycle.frontcover.model.FrontCoverData;
import com.taobao.interactive.sdk.R;

/**
 * 封面管理类
 *
 */
public class FrontCoverView implements ResponseCallback, LifecycleListener {
    private DWContext context;
    private FrameLayout rootView;
    private ImageView coverImage;
    /**
     * Cached by onData, so a later BEFORE stage redraws from it without another request.
     */
    private DWFrontCoverBean coverBean;//封面需要的数据
    private FrontCoverData dataProvider;//数据提供者
    private TextView playTimesText;//观看人数文本显示
    private FrameLayout playTimesLayout;//观看人数外层布局
    private TextView durationText;//视频时长文本显示
    private FrameLayout bottomLayout;//底部布局
    private DWLifecycleType lifecycleType;
    /**
     * Stops a second fade from starting while one runs; cleared in the animation's end callback.
     */
    boolean isAnimating;

    public FrontCoverView(DWContext context) {
        this.context = context;
        dataProvider = new FrontCoverDataProvider();
        initViews();
    }

    private void initViews() {
        // Inflated with no parent; the caller attaches getView() to its own hierarchy.
        rootView = (FrameLayout) context.getActivity().getLayoutInflater().inflate(R.layout.dw_interactive_frontcover, null);
        coverImage = rootView.findViewById(R.id.dw_frontcover_cover);
        // CENTER_CROP is the default; a bean's own scale type overrides it in onData.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //添加底部布局，包括观看人数和视频时长
        playTimesText = rootView.findViewById(R.id.dw_frontcover_bottom_playtimes_textview);
        playTimesLayout = rootView.findViewById(R.id.dw_frontcover_bottom_playtimes_layout);
        durationText = rootView.findViewById(R.id.dw_frontcover_bottom_videoduration_textview);
        bottomLayout = rootView.findViewById(R.id.dw_frontcover_bottom_layout);
    }

    /**
     * 代理request，调用Data
     */
    public void requestCoverData(){
        dataProvider.requestData(context,this);
    }

    /**
     * 获取显示view
     */
    public View getView() {
        return rootView;
    }

    @Override
    public void onResult(int errorCode, DWResponse response) {
        // Hides the cover whatever errorCode is passed.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onData(Object data) {
        // Anything other than a DWFrontCoverBean is ignored; a bean is stored even when none of
        // its fields fill a view.
        if (data != null && data instanceof DWFrontCoverBean) {
            coverBean = (DWFrontCoverBean) data;
            //加载封面
            if (!TextUtils.isEmpty(coverBean.getCoverPicUrl()) && coverImage!=null) {
                context.mDWImageAdapter.setImage(coverBean.getCoverPicUrl(), coverImage);
                if(coverBean.getScaleType()!=null){
                    coverImage.setScaleType(coverBean.getScaleType());
                }
            }
            //添加观看人数，当有人数时进行此处显示逻辑
            if (coverBean.getPlayTimes()>0) {
                StringBuilder builder = PlayCountFormatter.format(coverBean.getPlayTimes()).append("人已观看");
                bottomLayout.setVisibility(View.VISIBLE);
                playTimesLayout.setVisibility(View.VISIBLE);
                playTimesText.setText(builder);
            }
            //添加视频时长，当有视频时长时进行此处显示逻辑
            if (!TextUtils.isEmpty(coverBean.getVideoDuration())) {
                durationText.setText(coverBean.getVideoDuration());
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void playFadeOutAnimation() {
        if (isAnimating)
            return ;

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);  //参数说明：起始透明度为1，最终为0
        // Fades from fully opaque to fully transparent over 500 ms, slowing toward the end.
        fadeOut.setDuration(500); //设置完全转为透明的时间为500毫秒
        fadeOut.setInterpolator(new DecelerateInterpolator());
        rootView.startAnimation(fadeOut);
        isAnimating = true;

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // After the fade the cover is hidden, and the image is cleared by passing a null
                // URL to the image adapter.
                rootView.setVisibility(View.GONE);
                if (context.mDWImageAdapter != null && null != coverImage) {
                    context.mDWImageAdapter.setImage(null,coverImage);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onLifecycle(DWLifecycleType lifecycle) {
        lifecycleType = lifecycle;
        //只有在非BEFORE节点的时候才会隐藏封面
        if (lifecycle != DWLifecycleType.BEFORE && rootView.getVisibility() == View.VISIBLE) {
            if (!context.needRequestFrontCoverData()) {
                playFadeOutAnimation();
            } else {
                if (context.mDWImageAdapter != null && null != coverImage) {
                    context.mDWImageAdapter.setImage(null,coverImage);
                }
            }
            rootView.setVisibility(View.GONE);
            return;
        }

        //在BEFORE节点的时候展示封面
        if (context.isNeedFrontCover() && lifecycleType == DWLifecycleType.BEFORE) {
            rootView.setVisibility(View.VISIBLE);
            // A cached bean is replayed through onData, skipping both the request and the
            // context's cover data.
            if(coverBean!=null){
                onData(coverBean);
                return;
            }

            //如果需要请求数据，则通过代理模式进行请求
            if(context.needRequestFrontCoverData()) {
                requestCoverData();
            }else if (context.getFrontCoverData() != null && context.getFrontCoverData().getView() != null) {
                // 封面需要作为独立的View
                rootView.removeAllViews();
                View coverView = context.getFrontCoverData().getView();
                if (coverView != null && coverView.getParent() != null) {
                    ((ViewGroup) coverView.getParent()).removeView(coverView);
                }
                rootView.addView(context.getFrontCoverData().getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (context.getFrontCoverData() != null && context.getFrontCoverData().getCoverBean() != null) {
                // A bean supplied by the context goes through the same onData path as requested
                // data.
                onData(context.getFrontCoverData().getCoverBean());
            }
        }
    }

    public void refreshCoverImage() {
        // Clears the cover image by passing a null URL to the image adapter; nothing here reloads
        // it.
        if (context.mDWImageAdapter != null && null != coverImage) {
            context.mDWImageAdapter.setImage(null,coverImage);
        }
    }
}
