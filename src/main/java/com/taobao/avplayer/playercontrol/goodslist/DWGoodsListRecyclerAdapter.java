/*
 * Shows a list of goods in a RecyclerView, one landscape item layout per entry. onCreateViewHolder
 * and onBindViewHolder forward to createHolder and bindItem. Binding fills the picture, price and
 * title from the GoodsItem at that position and sets two click handlers. A tap on the row calls
 * openDetail on the listener, and a tap on the cart icon calls addCart, both with hideAddCart. The
 * list is held by reference and read again when a click happens.
 */
package com.taobao.avplayer.playercontrol.goodslist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.core.protocol.GoodsItem;
import com.taobao.interactive.sdk.R;

import java.util.List;

public class DWGoodsListRecyclerAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    private List<GoodsItem> items;
    private DWContext context;

    /**
     * Keeps the four child views of one item layout so binding does not search the view tree
     * again; the type argument is not used.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView picView;
        TextView priceView;
        ImageView addCartView;
        TextView titleView;

        GoodsViewHolder(View v, int type) {
            super(v);
            itemView = v;
            picView = v.findViewById(R.id.dw_goodslist_item_pic);
            priceView = v.findViewById(R.id.dw_goodslist_item_price);
            addCartView = v.findViewById(R.id.dw_goodslist_item_addcart_icon);
            titleView = v.findViewById(R.id.dw_goodslist_item_title);
        }

    }

    private GoodsActionListener listener;

    private boolean hideAddCart;

    public DWGoodsListRecyclerAdapter(
        List<GoodsItem> items, DWContext context, GoodsActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        if (inflater == null) {
            inflater = (LayoutInflater)context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Inflates with the parent for layout params but without attaching to it, because RecyclerView
     * attaches the view itself.
     */
    public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getActivity())
                .inflate(R.layout.dw_goodslist_item_landscape_layout, parent, false);
        GoodsViewHolder holder = new GoodsViewHolder(view, viewType);
        return holder;
    }

    public void bindItem(GoodsViewHolder holder, final int position) {
        // A null entry returns before anything is set, so a recycled holder keeps what it showed
        // for its earlier position.
        if (items.get(position) == null) {
            return;
        }
        if (holder != null) {
            // The picture loads only when the context, its image adapter and a non-empty URL are
            // all present. Otherwise the view turns INVISIBLE and keeps its space, so the row
            // keeps its size.
            if (context != null && context.mDWImageAdapter != null
                    && holder != null && items.get(position) != null
                    && !TextUtils.isEmpty(items.get(position).getPicUrl())) {
                context.mDWImageAdapter.loadImage(items.get(position).getPicUrl(), holder.picView);
                holder.picView.setVisibility(View.VISIBLE);
            } else {
                holder.picView.setVisibility(View.INVISIBLE);
            }
            if (items.get(position) != null && !TextUtils.isEmpty(items.get(position).getPrice())) {
                // The price is prefixed with the yuan sign, so "19.90" shows as "￥19.90".
                holder.priceView.setText("￥" + items.get(position).getPrice());
                holder.priceView.setVisibility(View.VISIBLE);
            } else {
                holder.priceView.setVisibility(View.INVISIBLE);
            }
            if (items.get(position) != null && !TextUtils.isEmpty(items.get(position).getTitle())) {
                holder.titleView.setText(items.get(position).getTitle());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.INVISIBLE);
            }
            // The handler captures position at bind time and reads the list on click, so it acts
            // on whatever item is at that index then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(items.get(position).getDetailUrl()) && listener != null) {
                        listener.openDetail(items.get(position).getDetailUrl(), items.get(position).getItemId(), hideAddCart);
                    }
                }
            });
            // GONE rather than INVISIBLE, so a cart icon with no item id frees its space.
            if (items.get(position) != null
                    && !TextUtils.isEmpty(items.get(position).getItemId()) && !hideAddCart) {
                holder.addCartView.setVisibility(View.VISIBLE);
            } else {
                holder.addCartView.setVisibility(View.GONE);
            }
            holder.addCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && items.get(position) != null
                            && !TextUtils.isEmpty(items.get(position).getItemId())) {
                        listener.addCart(items.get(position).getItemId(), hideAddCart);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItem is never called with a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(( (GoodsViewHolder)holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
