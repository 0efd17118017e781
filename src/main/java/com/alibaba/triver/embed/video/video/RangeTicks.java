/*
 * Spaces vertical tick marks evenly over a fixed span and snaps slider handles to them through the
 * shared step stepX. The constructor and setTickCount derive stepX from the span and the tick
 * count.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class RangeTicks {
    private int tickCount; //边数
    private final float startX;      //起始位置
    private final float endX;
    private final float tickLength;
    private final float centerY;
    private final float tickTop;
    private final float tickBottom;

    public float stepX;
    /**
     * 刻度线paint对象
     */
    private final Paint paint;
    public RangeTicks(Context context, float startX, float centerY,
                      float rangeWidth, int ticks, float tickHeight,  float lineWidth, int Color) {
        this.startX = startX;          //开始位置是拖动条开始位置
        this.endX = startX + rangeWidth; //结束位置是拖动条结束位置
        this.centerY = centerY;        //纵坐标的位置是中间位置

        // ticks counts marks and tickCount counts the gaps between them: 16 ticks over a 300 px
        // width give 15 gaps and stepX 20. At least two ticks are needed for a finite step.
        this.tickCount = ticks - 1;   //设置边数，单 边数指的是  一个矩形占的个数
        stepX = rangeWidth / tickCount;

        // Tick height is converted from dp, but lineWidth is passed to the paint as raw pixels.
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                tickHeight, context.getResources().getDisplayMetrics());
        tickTop = centerY - tickLength / 2;

        tickBottom = centerY + tickLength / 2;

        paint   = new Paint();
        paint.setColor(Color);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
    }
    /**
     * 刻度线的开始位置，是指左拖动的起始位置
     */
    float getStartX() {
        return this.startX;
    }

    /**
     * 刻度线的结束位置，是指右拖动的结束位置
     */
    float getEndX() {
        return this.endX;
    }

    /**
     * 获取对应滑块的坐标
     *
     */
    float positionFor(ThumbHandle thumbHandle) {
        int index = indexFor(thumbHandle);
        return startX + index * stepX;
    }

    /**
     * 根据滑块的位置计算出刻度的位置下标
     */
    int indexFor(ThumbHandle thumbHandle) {
        // Rounds to the nearest tick by adding half a step before the int cast. With startX 10 and
        // stepX 20, x 39 gives (29+10)/20 = 1.95, index 1, and x 41 gives 2.05, index 2. A
        // slightly negative delta truncates toward zero and still maps to 0.
        float delta = thumbHandle.getX() - startX;
        return (int) ((delta + stepX / 2) / stepX);
    }

    /**
     * 设置刻度
     */
    void setTickCount(int tickCount) {
        this.tickCount = tickCount - 1;
        stepX = (endX - startX) / this.tickCount;
    }

    /**
     * 绘制刻度
     *
     * @param canvas 画布
     */
    void draw(Canvas canvas) {
        drawTicks(canvas);
    }

    /**
     * 绘制刻度
     */
    private void drawTicks(Canvas canvas) {
        for (int i = 0; i < tickCount; i++) {
            float x = i * stepX + startX;
            float top = tickTop;
            float bottom = tickBottom;
            canvas.drawLine(x, top, x, bottom, paint);
        }
        // The last mark is drawn at endX directly rather than at tickCount * stepX, so it sits
        // exactly on the end of the span.
        canvas.drawLine(endX, tickTop, endX, tickBottom, paint);
    }

}
