/*
 * Turns a JSON array of items into a RecyclerView list where each row shows an item's "name" and
 * reports clicks. onCreateViewHolder inflates a row layout into a holder, and onBindViewHolder
 * asks that holder to read the item at its position from the adapter's array. The holder's click
 * handler then passes the bound JSON object to the single listener set on the adapter. A null
 * array gives an empty list.
 */
package com.alibaba.triver.basic.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.api.R;

/**
 * Declared with the raw adapter type, so onBindViewHolder casts every holder to
 * MultiLevelSelectDataViewHolder; createItemViewHolder must keep producing that type.
 */
public class MultiLevelSelectDataAdapter extends RecyclerView.Adapter {
    private JSONArray data;
    private OnItemSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((MultiLevelSelectDataViewHolder) holder, position);
    }

    /**
     * 构造函数，通过数组构造Adapter
     *
     * @param dataArray
     */
    public MultiLevelSelectDataAdapter(JSONArray dataArray) {
        this.data = dataArray;
    }

    public MultiLevelSelectDataViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_multilevelselect_picker_recycleview_item, parent, false);
        return new MultiLevelSelectDataViewHolder(item);
    }

    public void bindItemViewHolder(MultiLevelSelectDataViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The listener field is read at click time, not when holders are created, so setting it after
     * the adapter is attached still reaches every row.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(JSONObject item);
    }

    public class MultiLevelSelectDataViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        /**
         * Item last bound to this row, handed to the listener when the row is clicked.
         */
        private JSONObject data;

        public MultiLevelSelectDataViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.multilSelectTextContent_item_data);
            // Registered once per holder; it reads the holder's data field at click time, so when
            // the holder is recycled for another position it reports the new item without
            // re-registering.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(data);
                    }
                }
            });
        }

        /**
         * 每个ViewHolder绑定的显示数据
         *
         * @param position
         */
        public void bind(int position) {
            // Reads through the outer adapter's array, because this holder's own field is also
            // named data; a missing array or a null entry at this position blanks the text instead
            // of showing a name.
            if (MultiLevelSelectDataAdapter.this.data != null) {
                JSONObject item = MultiLevelSelectDataAdapter.this.data.getJSONObject(position);
                if (item != null) {
                    showText(item.getString("name"));
                    this.data = item;
                } else {
                    clearText();
                }
            } else {
                clearText();
            }
        }

        private void clearText() {
            if (nameView != null) {
                this.nameView.setText("");
            }
        }

        private void showText(String text) {
            if (nameView != null) {
                this.nameView.setText(text);
            }
        }
    }
}
