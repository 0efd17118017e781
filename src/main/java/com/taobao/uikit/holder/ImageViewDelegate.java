/*
 * An ImageView delegate whose init and setOpacity do nothing, so constructing it only runs the
 * base constructor's call to init.
 */
package com.taobao.uikit.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewDelegate extends ViewDelegate<ImageView> {
    public void setOpacity(float opacity) {
    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
    }

    public ImageViewDelegate() {
    }
}
