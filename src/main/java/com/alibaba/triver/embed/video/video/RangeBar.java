/*
 * Turns touch drags into a tick range and draws it. Nothing exists to draw or touch until
 * onSizeChanged builds the ticks, the line and both handles from the view size. placeThumbs then
 * turns the stored startIndex and endIndex into handle x positions. While a finger is down, the
 * pressed handle follows it freely, and tick indices are read back only to reject moves that break
 * the range rules. On release both positions become indices, are stored, and the handles snap back
 * onto their ticks.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.alibctriver.R;

/**
 * The video editor's range bar: 16 ticks (15 steps, one per thumbnail the bar spans), a line
 * between two handles, and the handles themselves. A handle is dragged along the ticks and snaps to
 * the nearest one when let go; the two stay at least one step apart and at most maxDuration steps
 * (when set). Each change of the handles' ticks is told to the listener as (start, end) indices.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChanged(RangeBar bar, int start, int end);
    }

    private static final int TICK_COUNT = 16;
    private static final float TICK_HEIGHT_DP = 24;
    private static final float BAR_WEIGHT_PX = 2;
    private static final float LINE_WEIGHT_DP = 4;
    private static final int BAR_COLOR = 0xffcccccc;
    private static final int LINE_COLOR = 0xff33b5e5;

    private OnRangeBarChangeListener listener;
    /**
     * Zero or below means no limit, since every check tests maxDuration > 0.
     */
    private int maxDuration;
    /**
     * The range starts full, at ticks 0 and 15. These indices survive a relayout; handle positions
     * are rebuilt from them.
     */
    private int startIndex = 0;
    private int endIndex = TICK_COUNT - 1;

    private RangeTicks ticks;
    private RangeLine line;
    private ThumbHandle startThumb;
    private ThumbHandle endThumb;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The widest range in steps; the end handle is pulled in when the range is wider.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        // Example: start 2, end 15 and maxDuration 5 give 13 > 5, so end becomes 7. Before the
        // first layout placeThumbs does nothing, and the new indices are applied once the view is
        // sized.
        if (maxDuration > 0 && endIndex - startIndex > maxDuration) {
            endIndex = startIndex + maxDuration;
        }
        placeThumbs();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerY = h / 2f;
        startThumb = new ThumbHandle(getContext(), centerY, -1, -1, -1, R.mipmap.handle_left, 0);
        endThumb = new ThumbHandle(getContext(), centerY, -1, -1, -1, R.mipmap.handle_left, 0);
        // Half a handle's width is kept free at each side so a handle on the first or last tick
        // stays inside the view; the ticks span the rest of the width.
        float margin = startThumb.getHalfWidth();
        ticks = new RangeTicks(getContext(), margin, centerY, w - 2 * margin, TICK_COUNT,
                TICK_HEIGHT_DP, BAR_WEIGHT_PX, BAR_COLOR);
        line = new RangeLine(getContext(), centerY, LINE_WEIGHT_DP, LINE_COLOR);
        placeThumbs();
    }

    private void placeThumbs() {
        if (ticks == null) {
            return;
        }
        // A tick's x is startX plus index times stepX; with startX 20 and stepX 30, index 3 lands
        // at 110.
        startThumb.setPositionX(ticks.getStartX() + startIndex * ticks.stepX);
        endThumb.setPositionX(ticks.getStartX() + endIndex * ticks.stepX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ticks == null) {
            return;
        }
        ticks.draw(canvas);
        line.drawBetween(canvas, startThumb, endThumb);
        startThumb.draw(canvas);
        endThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ticks == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The end handle is tested first, so where both hit areas cover the touch point
                // the end handle is taken. Returning false on a miss leaves the rest of the
                // gesture to other views.
                if (endThumb.isHit(event.getX(), event.getY())) {
                    endThumb.press();
                } else if (startThumb.isHit(event.getX(), event.getY())) {
                    startThumb.press();
                } else {
                    return false;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                ThumbHandle pressed = startThumb.isPressed() ? startThumb : endThumb.isPressed() ? endThumb : null;
                if (pressed != null) {
                    // The finger's x is clamped to the tick span before the handle moves there.
                    float x = Math.max(ticks.getStartX(), Math.min(ticks.getEndX(), event.getX()));
                    float old = pressed.getX();
                    pressed.setPositionX(x);
                    int start = ticks.indexFor(startThumb);
                    int end = ticks.indexFor(endThumb);
                    // The move is tried, then undone if it puts start on or past end, or, with
                    // maxDuration 5 and start 2, leaves end at index 8 (8 - 2 = 6 > 5).
                    if (start >= end || (maxDuration > 0 && end - start > maxDuration)) {
                        pressed.setPositionX(old);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startThumb.release();
                endThumb.release();
                int start = ticks.indexFor(startThumb);
                int end = ticks.indexFor(endThumb);
                // The listener hears only when an index differs from the stored one, even though
                // the handles are always snapped to their ticks.
                boolean changed = start != startIndex || end != endIndex;
                startIndex = start;
                endIndex = end;
                placeThumbs();
                invalidate();
                if (changed && listener != null) {
                    listener.onRangeChanged(this, startIndex, endIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
