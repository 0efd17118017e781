/*
 * A SurfaceView-based RenderView. init registers the view as its own SurfaceHolder callback. Video
 * size, SAR, rotation and aspect mode are forwarded into a MeasureHelper, and onMeasure adopts
 * that helper's result. Each surface lifecycle event becomes a call on the single stored
 * RenderCallback. The holder is wrapped in a new SurfaceRenderHolder each time, and its
 * bindToPlayer gives the SurfaceHolder to the player through setDisplay.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import tv.taobao.media.player.MediaPlayer;

/**
 * Surface实现类
 */
public class SurfaceRenderView extends SurfaceView implements SurfaceHolder.Callback, RenderView {
    private static final String TAG = "c";
    private MeasureHelper measureHelper;
    /**
     * Only one callback is held. Adding replaces the previous one, and removing clears the slot
     * whatever callback is passed.
     */
    private RenderCallback renderCallback;

    public SurfaceRenderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        measureHelper = new MeasureHelper();
        getHolder().addCallback(this);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so measurement keeps the last valid size. requestLayout
        // makes onMeasure pick up a new size.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // Rotation is stored for measurement, where it swaps the specs, and is also applied to the
        // view itself.
        measureHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectMode(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // doMeasure must run before the getters, which return only the last computed size.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(),
                measureHelper.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        renderCallback = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new holder wraps the same SurfaceHolder on every event. Created passes a size of 0x0,
        // and the real size arrives with surfaceChanged.
        SurfaceRenderHolder renderHolder = new SurfaceRenderHolder(this, holder);
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(renderHolder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SurfaceRenderHolder renderHolder = new SurfaceRenderHolder(this, holder);
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(renderHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceRenderHolder renderHolder = new SurfaceRenderHolder(this, holder);
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(renderHolder);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private static final class SurfaceRenderHolder implements RenderHolder {

        private SurfaceHolder surfaceHolder;
        private SurfaceRenderView surfaceRenderView;

        public SurfaceRenderHolder(SurfaceRenderView surfaceRenderView,
                                   SurfaceHolder surfaceHolder) {
            this.surfaceRenderView = surfaceRenderView;
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindToPlayer(MediaPlayer player) {
            // A null player is ignored.
            if (player == null) {
                return;
            }
            player.setDisplay(surfaceHolder);
        }

        @Override
        public Surface getSurface() {
            return null;
        }

        @Override
        public RenderView getRenderView() {
            return surfaceRenderView;
        }
    }
}
