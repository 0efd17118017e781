/*
 * Draws the segment between two slider handles, with a stroke width given in dp and converted to
 * pixels once at construction.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class RangeLine {

    private final Paint paint;
    private final float strokeWidth;
    private final float lineY;

    public RangeLine(Context context, float lineY, float strokeWidth, int colour) {
        this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, context.getResources().getDisplayMetrics());

        paint = new Paint();
        paint.setColor(colour);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setAntiAlias(true);

        this.lineY = lineY;
    }

    /**
     * Only the handles' x positions are read; y stays at the lineY fixed at construction, so the
     * segment is always horizontal.
     */
    void drawBetween(Canvas canvas, ThumbHandle start, ThumbHandle end) {
        canvas.drawLine(start.getX(), lineY, end.getX(), lineY, paint);
    }
}
