/*
 * Displays one picker column sized to a whole number of rows and keeps a row aligned in the
 * selected slot. onMeasure measures one row once, caches its height and fixes the view's height at
 * that height times the adapter's visible count. That cached height gates snapping, selection and
 * the divider lines. When a scroll goes idle, snapToSlot either starts a correcting scroll, which
 * ends in a later idle, or reports that the rows are aligned; only then does updateSelection
 * highlight the slot row and pass it to the adapter's notifySelected. The first layout posts one
 * updateSelection so the starting row is reported without any scroll.
 */
package com.alibaba.triver.basic.picker.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.triver.basic.picker.library.adapter.ScrollPickerAdapter;
import com.alibaba.triver.basic.picker.library.utils.ScreenUtils;

/**
 * A wheel column: shows visibleItemNumber rows of one height, snaps so that a row always fills the
 * selected slot, and reports the row there to the adapter's selection listener after each settled
 * scroll and after the first layout. The plain style draws two divider lines around the selected
 * slot; the tb style leaves the highlight to the row views.
 */
public class ScrollPickerView extends RecyclerView {

    private boolean tbPicker;
    /**
     * Row height in pixels, measured once and kept; it is 0 until an adapter with rows has been
     * measured.
     */
    private int itemHeight;
    /**
     * Makes the post-layout report happen only once for this view.
     */
    private boolean initialSelectionReported;
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        // The stroke is at least one pixel even if the conversion rounds down to 0.
        dividerPaint.setStrokeWidth(Math.max(1, ScreenUtils.dpToPx(1)));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A snap ends in another idle event where the rows are aligned, so selection is
                // reported once per settle; when no snap is started, the rows are reported right
                // away.
                if (newState == SCROLL_STATE_IDLE) {
                    if (!snapToSlot()) {
                        updateSelection();
                    }
                }
            }
        });
    }

    public void setTbPicker(boolean tbPicker) {
        this.tbPicker = tbPicker;
        invalidate();
    }

    private ScrollPickerAdapter<?> getPickerAdapter() {
        Adapter adapter = getAdapter();
        return adapter instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) adapter : null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ScrollPickerAdapter<?> adapter = getPickerAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            // Measured only once, so a later adapter with taller rows would keep the first height.
            if (itemHeight <= 0) {
                itemHeight = measureItemHeight(adapter, widthSpec);
            }
            if (itemHeight > 0) {
                // Five rows of 40 px give exactly 200 px, whatever height the parent offered.
                heightSpec = MeasureSpec.makeMeasureSpec(itemHeight * adapter.getVisibleItemNumber(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @SuppressWarnings("unchecked")
    private int measureItemHeight(ScrollPickerAdapter adapter, int widthSpec) {
        // A throwaway holder is bound with a null item, the padding-row form, so its height is
        // taken as the height of every row.
        ViewHolder holder = adapter.createViewHolder(this, 0);
        adapter.getItemViewBinder().bindItem(holder.itemView, null);
        int width = MeasureSpec.getSize(widthSpec);
        // The row may use up to the known width; with no width it is measured unconstrained.
        int childWidthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        holder.itemView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = holder.itemView.getMeasuredHeight();
        android.view.ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // A fixed height in the row layout overrides the measured height.
        if (lp != null && lp.height > 0) {
            height = lp.height;
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted so it runs after the layout pass, when child positions are final, including any
        // scrollToPositionWithOffset applied before the first layout.
        if (!initialSelectionReported && getChildCount() > 0) {
            initialSelectionReported = true;
            post(new Runnable() {
                @Override
                public void run() {
                    updateSelection();
                }
            });
        }
    }

    /**
     * Scrolls the nearest row into the slot; returns false when the rows are already aligned.
     */
    private boolean snapToSlot() {
        if (itemHeight <= 0 || getChildCount() == 0) {
            return false;
        }
        View first = getChildAt(0);
        int top = first.getTop();
        // A top of 0 means the first row is aligned, so the slot row is aligned too.
        if (top == 0) {
            return false;
        }
        // With 40 px rows, a top of -25 is more than half hidden, so dy = 40 - 25 = 15 brings the
        // next row up; a top of -10 gives dy = -10, pulling this row back down.
        int dy = -top > itemHeight / 2 ? itemHeight + top : top;
        // When the list cannot move that way, false lets the caller report the selection now,
        // since no scroll and no later idle event would follow.
        if (dy == 0 || !canScrollVertically(dy > 0 ? 1 : -1)) {
            return false;
        }
        smoothScrollBy(0, dy);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void updateSelection() {
        ScrollPickerAdapter adapter = getPickerAdapter();
        if (adapter == null || itemHeight <= 0) {
            return;
        }
        // With offset 2 and 40 px rows the slot spans 80 to 120, and a row whose center is at 100
        // is the current one.
        int slotTop = adapter.getSelectedItemOffset() * itemHeight;
        int slotBottom = slotTop + itemHeight;
        View selected = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int center = (child.getTop() + child.getBottom()) / 2;
            // Centers are one row height apart and the range is half-open, so at most one row
            // matches; if none do, selected stays null and nothing is reported.
            boolean current = center >= slotTop && center < slotBottom;
            if (current) {
                selected = child;
            }
            // Every child is updated, which clears highlights left on rows that moved out of the
            // slot.
            adapter.getItemViewBinder().updateHighlight(child, current);
        }
        adapter.notifySelected(selected);
    }

    @Override
    public void draw(Canvas canvas) {
        // The lines are drawn after the children so they lie on top of the rows.
        super.draw(canvas);
        ScrollPickerAdapter<?> adapter = getPickerAdapter();
        if (tbPicker || adapter == null || itemHeight <= 0) {
            return;
        }
        dividerPaint.setColor(adapter.getDividerColor());
        // With offset 2 and 40 px rows the lines run at y = 80 and y = 120.
        float slotTop = adapter.getSelectedItemOffset() * itemHeight;
        canvas.drawLine(0, slotTop, getWidth(), slotTop, dividerPaint);
        canvas.drawLine(0, slotTop + itemHeight, getWidth(), slotTop + itemHeight, dividerPaint);
    }
}
