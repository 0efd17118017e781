/*
 * Supplies one wheel column's rows: the data list framed by blank padding rows, plus the geometry
 * that ScrollPickerView reads through its getters to size itself, place the slot and draw
 * dividers. Instances come only from the Builder, which copies the list and clamps the offset and
 * the visible count. Row contents are left to the ItemViewBinder, which receives null for padding
 * rows. The adapter keeps the RecyclerView it is attached to, so a tapped row can be scrolled into
 * the slot. The view calls notifySelected after each settle to reach the selection listener.
 */
package com.alibaba.triver.basic.picker.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.triver.basic.picker.library.ItemViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a wheel column. The data list is padded with empty rows so that every item can reach
 * the selected slot: selectedItemOffset rows above, and visibleItemNumber - selectedItemOffset - 1
 * rows below. Adapter position p therefore sits in the selected slot when p is the first visible
 * row, and shows data item p.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.PickerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view);
    }

    private final Context context;
    private List<T> dataList = new ArrayList<>();
    /**
     * These defaults put the slot in the middle of three rows when the Builder leaves them unset.
     */
    private int selectedItemOffset = 1;
    private int visibleItemNumber = 3;
    private int dividerColor = Color.parseColor("#E0E0E0");
    private ItemViewBinder<T> itemViewBinder;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Set only while the adapter is attached; while it is null, tapping a row does not scroll.
     */
    private RecyclerView recyclerView;

    private ScrollPickerAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedItemOffset() {
        return selectedItemOffset;
    }

    public int getVisibleItemNumber() {
        return visibleItemNumber;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public ItemViewBinder<T> getItemViewBinder() {
        return itemViewBinder;
    }

    /**
     * With 5 visible rows and offset 2 there are 2 padding rows below; with offset 4 of 5 there
     * are none.
     */
    private int getBottomPadding() {
        return Math.max(0, visibleItemNumber - selectedItemOffset - 1);
    }

    /**
     * The data item shown at an adapter position, or null for a padding row.
     */
    public T getItem(int adapterPosition) {
        // With offset 2, positions 0 and 1 are padding, position 2 is item 0, and with three items
        // positions 5 and 6 are padding again.
        int index = adapterPosition - selectedItemOffset;
        if (index < 0 || index >= dataList.size()) {
            return null;
        }
        return dataList.get(index);
    }

    /**
     * A null view means no row was in the slot, and nothing is reported.
     */
    public void notifySelected(View view) {
        if (onItemSelectedListener != null && view != null) {
            onItemSelectedListener.onItemSelected(view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row its layout params;
        // measureItemHeight in the view reads those params.
        View view = LayoutInflater.from(context).inflate(itemViewBinder.getLayoutId(), parent, false);
        return new PickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PickerViewHolder holder, int position) {
        final T item = getItem(position);
        itemViewBinder.bindItem(holder.itemView, item);
        // A recycled view may still carry the highlight of the row it showed before, so every bind
        // resets it; the view highlights the slot row again after the next settled scroll.
        itemViewBinder.updateHighlight(holder.itemView, false);
        // Padding rows drop any listener left from a data row and stop being clickable, so tapping
        // them scrolls nothing.
        if (item == null) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tapped row is scrolled into the selected slot; the picker reports it once the
                // scroll has settled.
                if (recyclerView != null && v.getHeight() > 0) {
                    // Subtracting the slot's top gives the scroll distance: with offset 2 and 40
                    // px rows, a row whose top is 120 scrolls by 120 - 80 = 40 and lands in the
                    // slot. A zero height means the row was never laid out, and no scroll is
                    // tried.
                    recyclerView.smoothScrollBy(0, v.getTop() - selectedItemOffset * v.getHeight());
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Three items with offset 2 and 5 visible rows give 3 + 2 + 2 = 7.
        return dataList.size() + selectedItemOffset + getBottomPadding();
    }

    static class PickerViewHolder extends RecyclerView.ViewHolder {
        PickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class Builder<T> {
        private final ScrollPickerAdapter<T> adapter;

        public Builder(Context context) {
            adapter = new ScrollPickerAdapter<>(context);
        }

        public Builder<T> setDataList(List<T> dataList) {
            // The list is copied, so later changes to the caller's list do not reach the adapter;
            // null gives an empty column.
            adapter.dataList = dataList == null ? new ArrayList<T>() : new ArrayList<>(dataList);
            return this;
        }

        public Builder<T> setSelectedItemOffset(int offset) {
            // Negative offsets become 0, which puts the slot on the top row.
            adapter.selectedItemOffset = Math.max(0, offset);
            return this;
        }

        public Builder<T> setVisibleItemNumber(int number) {
            // At least one row is always visible.
            adapter.visibleItemNumber = Math.max(1, number);
            return this;
        }

        public Builder<T> setDividerColor(String color) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            adapter.dividerColor = Color.parseColor(color);
            return this;
        }

        public Builder<T> setItemViewBinder(ItemViewBinder<T> binder) {
            adapter.itemViewBinder = binder;
            return this;
        }

        public Builder<T> setOnItemClickListener(OnItemClickListener listener) {
            adapter.onItemClickListener = listener;
            return this;
        }

        public Builder<T> setOnItemSelectedListener(OnItemSelectedListener listener) {
            adapter.onItemSelectedListener = listener;
            return this;
        }

        /**
         * The offset is clamped here, after all setters, so the order of setter calls does not
         * matter.
         */
        public ScrollPickerAdapter<T> build() {
            if (adapter.itemViewBinder == null) {
                throw new IllegalStateException("ItemViewBinder is required");
            }
            // An offset of 5 with 3 visible rows becomes 2, the bottom row.
            if (adapter.selectedItemOffset >= adapter.visibleItemNumber) {
                adapter.selectedItemOffset = adapter.visibleItemNumber - 1;
            }
            return adapter;
        }
    }
}
