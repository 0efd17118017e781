/*
 * Draws the image into an offscreen layer, then paints paths in CLEAR mode to erase everything
 * outside a rounded square centred on the short edge. It also draws an optional shadow drawable
 * fitted inside the view before the layer is restored. onLayout, setRadius and setShadowDrawable
 * rebuild the paths from the measured size, and the setters also invalidate. In draw, beginLayer
 * must run before the image and drawShapes after it, because drawShapes erases pixels and then
 * pops the layer that beginLayer pushed. Both steps check the same noClip flag, so the save and
 * the restore stay paired.
 */
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.taobao.uikit.holder.ViewDelegate;

public class TUrlImageView extends AppCompatImageView {
    private RectF layerRect;
    private Rect shadowBounds;
    private Paint paint;
    private Path circlePath;
    private Path topPath, bottomPath, leftPath, rightPath;
    /**
     * Gates both the layer save in beginLayer and its restore in drawShapes, as well as the CLEAR
     * mode set in init.
     */
    private boolean noClip = false;

    private float radius = 0; //自定义圆角的大小

    private Drawable shadowDrawable;

    public TUrlImageView(Context context) {
        super(context);
        init();
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Under CLEAR the colour has no effect; each pixel the paint covers becomes transparent
        // inside the layer.
        paint.setColor(Color.WHITE);

        if (!noClip) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        layerRect = new RectF();
        shadowBounds = new Rect();

        circlePath = new Path();
        // savedBounds is created here with the other scratch objects, so drawShadowDrawable can
        // reuse it on every frame without allocating.
        savedBounds = new Rect();
        topPath = new Path();
        bottomPath = new Path();
        leftPath = new Path();
        rightPath = new Path();
    }

    /**
     * borderWidth is recomputed in computeImageBounds as borderMaxWidth scaled to the fitted
     * shadow width. It shrinks the rounded square and widens the side strips.
     */
    private int borderWidth, borderMaxWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutChildren runs before the superclass layout, and updateMask runs after it, so the
        // mask is built from the measured size.
        layoutChildren(changed, l, t, r, b);
        super.onLayout(changed, l, t, r, b);
        updateMask(changed, l, t, r, b);
    }

    /**
     * Empty hook that receives the layout bounds ahead of the superclass layout.
     */
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void draw(Canvas canvas) {
        beginLayer(canvas);
        super.draw(canvas);
        drawShapes(canvas);
    }

    public void beginLayer(Canvas canvas) {
        if (!noClip) {
            // The layer covers layerRect, which rebuildPaths sets to the full view, so the CLEAR
            // pass only erases this layer's pixels and not what lies beneath the view.
            canvas.saveLayerAlpha(layerRect, 255,
                    Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        }
    }

    public void updateMask(boolean changed, int left, int top, int right, int bottom) {
        rebuildPaths();
    }

    // Builds the paths covering everything outside the round area; drawn with CLEAR they cut the image.
    private void rebuildPaths() {
        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();

        final float shortEdge = width > height ? height : width;
        float maskSize = shortEdge / 2.0f;
        // This local captures borderWidth before computeImageBounds recomputes it below. The
        // rounded square, however, uses the field after the recomputation.
        float radius = borderWidth;
        // A radius between 0 and half the short edge becomes the corner radius of the centred
        // square. Example: short edge 100, radius 20 gives maskSize 20, so only the corners are
        // rounded by 20.
        if (this.radius > 0 && this.radius < maskSize) {
            maskSize = this.radius;
        }

        // Also updates the borderWidth field, which the rounded-square rectangle on the next lines
        // reads.
        computeImageBounds(shadowBounds);

        layerRect.set(0, 0, width, height);

        circlePath.reset();
        topPath.reset();
        bottomPath.reset();
        leftPath.reset();
        rightPath.reset();

        circlePath.addRoundRect(new RectF((width - shortEdge) / 2.0f + borderWidth, (height - shortEdge) / 2.0f + borderWidth,
                (width + shortEdge) / 2.0f - borderWidth, (height + shortEdge) / 2.0f - borderWidth),
                maskSize - borderWidth, maskSize - borderWidth, Path.Direction.CCW);
        // INVERSE_WINDING fills everything outside the rounded square (a circle when maskSize is
        // half the short edge), so the clear pass keeps that shape and erases the rest.
        circlePath.setFillType(Path.FillType.INVERSE_WINDING);

        // In portrait, the top and bottom paths cover the bands above and below the centred
        // square, and the left and right paths are strips of width radius along its sides.
        // Example: width 100, height 200, radius 0 gives bands from y 0 to 50 and from y 150 to
        // 200. In landscape the same four paths are laid out sideways instead.
        if (height > width) {
            topPath.addRect(0, 0, width, (height - width) / 2.0f + radius, Path.Direction.CW);
            bottomPath.addRect(0, (height + width) / 2.0f - radius, width, height, Path.Direction.CW);
            leftPath.addRect(0, (height - width) / 2.0f + radius, radius, (height + width) / 2.0f - radius, Path.Direction.CW);
            rightPath.addRect(width - radius, (height - width) / 2.0f + radius, width, (height + width) / 2.0f - radius, Path.Direction.CW);
        } else {
            topPath.addRect(0, 0, (width - height) / 2.0f + radius, height, Path.Direction.CW);
            bottomPath.addRect((height + width) / 2.0f - radius, 0, width, height, Path.Direction.CW);
            leftPath.addRect((width - height) / 2.0f + radius, 0, (height + width) / 2.0f - radius, radius, Path.Direction.CW);
            rightPath.addRect((width - height) / 2.0f + radius, height - radius, (height + width) / 2.0f - radius, height, Path.Direction.CW);
        }
    }

    /**
     * Fits the shadow drawable's aspect ratio inside the view and centres it. Example: a 200x100
     * view and a 100x100 drawable give newWidth 100, which fits, so the bounds run from x 50 to
     * 150 over the full height. Without a drawable the bounds are empty, and borderWidth is left
     * unchanged.
     */
    private void computeImageBounds(Rect bounds) {
        if (null != shadowDrawable) {
            float bitmapRatio = (float) shadowDrawable.getIntrinsicWidth() / (float) shadowDrawable.getIntrinsicHeight();
            final int width = getMeasuredWidth(), height = getMeasuredHeight();

            int newWidth = (int) (height * bitmapRatio);
            int left, top, right, bottom;

            if (newWidth <= width) {
                left = (width - newWidth) / 2;
                right = left + newWidth;
                top = 0;
                bottom = height;
            } else {
                // The full-height width would overflow, so the drawable fits the view's width
                // instead and is centred vertically.
                int newHeight = (int) (width / bitmapRatio);
                left = 0;
                right = width;
                top = (height - newHeight) / 2;
                bottom = top + newHeight;
            }
            this.borderWidth = borderMaxWidth * (right - left) / shadowDrawable.getIntrinsicWidth();

            bounds.set(left, top, right, bottom);
        } else {
            bounds.set(0, 0, 0, 0);
        }
    }

    public void drawShapes(Canvas canvas) {
        // CLEAR is applied first to everything outside the rounded square, then to the band paths.
        // After that the shadow is drawn normally on top of the masked image.
        canvas.drawPath(circlePath, paint);

        canvas.drawPath(topPath, paint);
        canvas.drawPath(bottomPath, paint);
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);

        drawShadowDrawable(canvas, shadowBounds);

        if (!noClip) {
            canvas.restore();
        }
    }

    /**
     * Accepts every delegate.
     */
    public boolean canLoad(ViewDelegate<? super ImageView> delegate) {
        return true;
    }

    private Rect savedBounds;

    private void drawShadowDrawable(Canvas canvas, Rect bounds) {
        if (null != shadowDrawable) {
            // The drawable's own bounds are put back after drawing, so holders that share the
            // drawable do not see the fitted rectangle.
            savedBounds.set(shadowDrawable.getBounds());
            shadowDrawable.setBounds(bounds);
            shadowDrawable.draw(canvas);
            shadowDrawable.setBounds(savedBounds);
        }
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
        // Paths come from the measured size, so a call made before the first measure builds them
        // from zero and relies on the next layout to rebuild them.
        rebuildPaths();
        refresh();
    }

    private void refresh() {
        invalidate();
    }

    public void setRadius(float radius) {
        // An unchanged value skips the rebuild and the redraw.
        if (radius != this.radius) {
            this.radius = radius;
            rebuildPaths();
            refresh();
        }
    }

    public void setImageUrl(String url){
        // Passes this view and the URL to the IImageProxy returned by RVProxy, with null as the
        // third argument.
        RVProxy.get(IImageProxy.class).setImageUrl(this,url,null);
    }
}
