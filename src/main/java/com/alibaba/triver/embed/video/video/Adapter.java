/*
 * Supplies the frame thumbnails of the video editor's strip to a RecyclerView. Each item is an
 * ImageView decoded from the temp directory plus the item's file name. Each bind applies the item
 * width set by the editor.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The video editor's strip of frame thumbnails: one ImageView per item, showing the item's file
 * from the temp directory (nothing while the file is not written yet), each item as wide as the
 * editor sets.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ThumbHolder> {

    private final Context context;
    private final List<FrameItem> items;
    /**
     * Joined to file names with no separator, so it must end with one, for example "/cache/" +
     * "f1.jpg".
     */
    private String tempDir;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public Adapter(Context context, List<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * The same list passed to the constructor; whoever changes it must notify the adapter.
     */
    public List<FrameItem> getItems() {
        return items;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // Rebinds every item, so views already on screen also take the new width.
        notifyDataSetChanged();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        holder.imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // decodeFile returns null for a file that is missing or cannot be decoded, which leaves
        // the slot empty until it is bound again.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(tempDir + items.get(position).getFileName()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
