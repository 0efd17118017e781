/*
 * A GridView that drops finger-drag events so its own scrolling cannot start, while every other
 * touch action goes through normal grid handling.
 */
package com.taobao.avplayer.playercontrol.goodslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DWGoodsListGridView extends GridView {

    public DWGoodsListGridView(Context context) {
        super(context);
    }

    public DWGoodsListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DWGoodsListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Move events are not dispatched to the grid.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false marks the move as unhandled, so dragging cannot scroll the grid. Down
        // and up still reach the superclass, so taps on items keep working.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
