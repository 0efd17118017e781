/*
 * Adds pinch zoom, double-tap zoom and drag panning to a TextureView by rebuilding a transform
 * Matrix on every touch. The gesture listeners only update the scale, focus and translation
 * fields. onTouch passes each event to both detectors, then clamps the translation so the zoomed
 * content still covers the view. It scales about the focus, translates, and applies the result
 * with setTransform. Scale stays between 1 and 3.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

/**
 * 支持手势缩放、双击缩放和拖动的TextureView
 */
public class ZoomableTextureView extends TextureView implements View.OnTouchListener {
    private float scale=1,focusX=0,focusY=0,translateX=0,translateY=0;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableTextureView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(this);
    }

    /**
     * Sets the zoom focus to half of the given values. It takes effect on the next touch, when
     * onTouch rebuilds the matrix.
     */
    public void setPivot(int x, int y){
        focusX = x/2;
        focusY = y/2;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A new pinch drops any pan, so zooming centers on the new focus.
            translateX = 0;
            translateY = 0;
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            scale *= detector.getScaleFactor();
            // Keeps the accumulated scale between 1x and 3x.
            scale = Math.max(1f, Math.min(scale, 3f));
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector reports the previous position minus the current one, so subtracting
            // moves the content with the finger.
            translateX -= distanceX;
            translateY -= distanceY;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            translateX = 0;
            translateY = 0;
            focusX = e.getX();
            focusY = e.getY();
            // Toggles the zoom: any zoom above 1 resets to 1, otherwise it jumps to 3x about the
            // tap point.
            if(scale>1){
                scale = 1;
            }else{
                scale = 3f;
            }
            return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Scaling about focusX moves the left edge to focusX * (1 - scale), so a translation of up
        // to focusX * (scale - 1) brings it back to 0. The minimum bound does the same for the
        // right edge. For example, width 1000, focusX 500 and scale 2 give a range of -500 to 500.
        // At scale 1 both bounds are 0, so any pan is cancelled.
        final float maxTranslateX = focusX * (scale - 1), maxTranslateY = focusY * (scale - 1),
                minTranslateX = (focusX - getWidth()) * (scale - 1),
                minTranslateY = (focusY - getHeight()) * (scale - 1);
        // The matrix is rebuilt from the fields each time rather than accumulated.
        matrix.reset();
        matrix.postScale(scale, scale, focusX, focusY);

        if (translateX > maxTranslateX) {
            translateX = maxTranslateX;
        } else if (translateX < minTranslateX) {
            translateX = minTranslateX;
        }

        if (translateY > maxTranslateY) {
            translateY = maxTranslateY;
        } else if (translateY < minTranslateY) {
            translateY = minTranslateY;
        }

        matrix.postTranslate(translateX, translateY);
        setTransform(matrix);
        // Consumes every touch so both detectors see the full gesture.
        return true;

    }
}
