/*
 * Draws a 270-degree arc whose start angle a ValueAnimator moves linearly from 0 to 360 once a
 * second, repeating without end. Each frame stores the angle and invalidates the drawable, so draw
 * picks up the new angle. The arc's rectangle is the bounds inset by half the stroke width,
 * recomputed whenever the bounds or the width change.
 */
package com.alibaba.triver.open.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning ring segment: a three-quarter arc of the ring colour and width that turns once a
 * second while started.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final long TURN_DURATION = 1000;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator rotation;
    private float angle;

    public CircularProgressDrawable(int color, float borderWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(borderWidth);
        rotation = ValueAnimator.ofFloat(0f, 360f);
        rotation.setDuration(TURN_DURATION);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The angle is in degrees, measured clockwise from three o'clock, which is how
                // drawArc reads its start angle.
                angle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setRingWidth(int width) {
        paint.setStrokeWidth(width);
        // A new width changes the inset, so the rectangle must be recomputed; a colour change
        // needs no such step.
        updateArcBounds(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateArcBounds(bounds);
    }

    private void updateArcBounds(Rect bounds) {
        // For example, 40x40 bounds at the origin with stroke 4 give inset 2 and a rectangle from
        // (2,2) to (38,38), so the stroke's outer edge lies on the bounds.
        float inset = paint.getStrokeWidth() / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, angle, SWEEP_ANGLE, false, paint);
    }

    @Override
    public void start() {
        // The guard keeps a start during a running turn from restarting it at angle 0.
        if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    @Override
    public void stop() {
        // cancel keeps the last angle, so the arc stays drawn where it stopped; a later start
        // begins again from 0.
        rotation.cancel();
    }

    @Override
    public boolean isRunning() {
        return rotation.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The ring covers only part of its bounds, with antialiased edges, so the drawable is
        // reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
