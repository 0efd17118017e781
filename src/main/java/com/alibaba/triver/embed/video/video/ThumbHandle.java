/*
 * Models one draggable slider handle: its fixed y, its movable x, a pressed flag, touch
 * hit-testing and drawing. The constructor chooses once between drawing a bitmap from a resource
 * and drawing a filled circle. In both modes the bitmap is decoded and halved in width, and its
 * half sizes set the starting x and where the bitmap is placed when drawn. A caller moves the
 * handle with setPositionX, calls press and release around a touch, and calls draw to render the
 * current state.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

public class ThumbHandle {

    /**
     * Lower bound, in dp, for the half-size of the touch box.
     */
    private static final float DEFAULT_MIN_SIZE = 24f;
    /**
     * Circle radius in dp, used when no radius is given.
     */
    private static final float DEFAULT_SIZE = 14f;
    private static final int DEFAULT_LINE_COLOR = 0xff33b5e5;
    private static final int DEFAULT_FILL_COLOR = 0xff33b5e5;

    /**
     * Half-size in pixels of the square hit box used by isHit.
     */
    private final float touchRadius;  //触摸半径

    private final float normalHalfWidth;
    private final float pressedHalfWidth;
    private final float normalHalfHeight;
    private final float pressedHalfHeight;


    private float radius;           //小圆点半径
    private float positionX;        //中心节点X坐标
    private final float positionY;  //中心节点Y坐标
    private int normalColor;     //小圆点线颜色
    private int pressedColor;    //小圆点充满的颜色
    private boolean pressed = false;     //是否点击了

    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;

    /**
     * 边框paint对象
     */
    private Paint normalPaint;
    /**
     * 按下是中间覆盖paint对象
     */
    private Paint pressedPaint;
    /**
     * 圆点模式还是图片模式 true 图片模式 false 圆点模式
     */
    private boolean imageMode;

    /**
     * A value of -1 for radius or a colour means unset. resourceId must decode to a bitmap, since
     * its size is read in both modes.
     */
    public ThumbHandle(Context context, float positionY, int normalColor, int pressedColor, float radius,
                       int resourceId, int size) {
        Resources resources = context.getResources();

        Bitmap bMap = BitmapFactory.decodeResource(resources, resourceId);

        // Both bitmaps are the same resource scaled to half its width and full height, so the
        // normal and pressed images and their half sizes are equal.
        normalBitmap = scaleBitmap(bMap, bMap.getWidth() / 2, bMap.getHeight());
        pressedBitmap = scaleBitmap(bMap, bMap.getWidth() / 2, bMap.getHeight());
        // Image mode is used only when radius and both colours are all -1; any other mix gives
        // circle mode, with each -1 replaced by its default.
        if (radius == -1 && normalColor == -1 && pressedColor == -1) {
            imageMode = true;
        } else {
            imageMode = false;
            if (radius == -1) {
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_SIZE, context.getResources().getDisplayMetrics());
            } else {
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        radius, context.getResources().getDisplayMetrics());
            }

            if (normalColor == -1) {
                this.normalColor = DEFAULT_LINE_COLOR;
            } else {
                this.normalColor = normalColor;
            }
            if (pressedColor == -1) {
                this.pressedColor = DEFAULT_FILL_COLOR;
            } else {
                this.pressedColor = pressedColor;
            }

            normalPaint = new Paint();
            normalPaint.setColor(this.normalColor);
            normalPaint.setAntiAlias(true);

            pressedPaint = new Paint();
            pressedPaint.setColor(this.pressedColor);
            pressedPaint.setAntiAlias(true);

        }

        normalHalfWidth = normalBitmap.getWidth() / 2f;
        normalHalfHeight = normalBitmap.getHeight() / 2f;

        pressedHalfWidth = pressedBitmap.getWidth() / 2f;
        pressedHalfHeight = pressedBitmap.getHeight() / 2f;

        // Uses the raw radius argument in dp, not the converted one: -1 or anything under 24 gives
        // 24 dp, and a radius of 30 gives 30 dp. Fractions are cut by the int cast before
        // conversion.
        final int minSize = (int) Math.max(DEFAULT_MIN_SIZE, radius);
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                minSize, resources.getDisplayMetrics());
        // Starting at half the bitmap width places the handle's left edge at x 0.
        positionX = normalHalfWidth;
        this.positionY = positionY;

    }

    public static float getDefaultMinSize() {
        return DEFAULT_MIN_SIZE;
    }

    public static float getDefaultSize() {
        return DEFAULT_SIZE;
    }

    public static int getDefaultLineColor() {
        return DEFAULT_LINE_COLOR;
    }

    public static int getDefaultFillColor() {
        return DEFAULT_FILL_COLOR;
    }

    public float getTouchRadius() {
        return touchRadius;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public Bitmap getPressedBitmap() {
        return pressedBitmap;
    }

    public float getNormalHalfWidth() {
        return normalHalfWidth;
    }

    public float getNormalHalfHeight() {
        return normalHalfHeight;
    }

    public float getPressedHalfWidth() {
        return pressedHalfWidth;
    }

    public float getPressedHalfHeight() {
        return pressedHalfHeight;
    }

    public boolean isPressed() {
        return pressed;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionX() {
        return positionX;
    }

    public Paint getNormalPaint() {
        return normalPaint;
    }

    public Paint getPressedPaint() {
        return pressedPaint;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isImageMode() {
        return imageMode;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }


    /**
     * Builds a new bitmap through a scale matrix with filtering: a 200x80 source asked for 100x80
     * gets factors 0.5 and 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();

        float scaleWidth = ((float) width / originWidth);
        float scaleHeight = ((float) height / originHeight);

        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                originWidth, originHeight, matrix, true);
        return newBitmap;

    }

    /**
     * Both report the normal bitmap's half sizes, which equal the pressed ones here.
     */
    public float getHalfWidth() {
        return normalHalfWidth;
    }

    public float getHalfHeight() {
        return normalHalfHeight;
    }

    /**
     * 设置滑块的X坐标
     */
    public void setPositionX(float x) {
        this.positionX = x;
    }

    public float getX() {
        return positionX;
    }

    /**
     * Same flag as isPressed.
     */
    public boolean isTouched() {
        return pressed;
    }

    public void press() {
        this.pressed = true;
    }

    public void release() {
        this.pressed = false;
    }

    /**
     * 判断当前是否按中了滑块
     */
    public boolean isHit(float x, float y) {
        // Tests a square, not a circle, of half-size touchRadius around the centre: with
        // touchRadius 72 px, a touch 60 px right and 60 px down still hits.
        return Math.abs(x - positionX) <= touchRadius
                && Math.abs(y - positionY) <= touchRadius;
    }

    /**
     * 绘制滑块
     */
    public void draw(Canvas canvas) {
        // Bitmaps are drawn with their centre on the handle position; circles use the radius in
        // pixels and either the pressed or the normal paint.
        if(imageMode) {
            Bitmap thumbImage = pressed ? pressedBitmap : normalBitmap;
            if(pressed){
                //以滑块中心居中绘制
                canvas.drawBitmap(thumbImage, positionX - pressedHalfWidth,
                        positionY - pressedHalfHeight, null);
            }else {
                canvas.drawBitmap(thumbImage, positionX - normalHalfWidth,
                        positionY - normalHalfHeight, null);
            }
        }else {
            if (pressed) {
                canvas.drawCircle(positionX, positionY, radius, pressedPaint);
            } else {
                canvas.drawCircle(positionX, positionY, radius, normalPaint);
            }
        }

    }

}
