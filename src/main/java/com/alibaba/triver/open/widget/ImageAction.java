/*
 * Title-bar icon button whose image comes from a URL or a Drawable. getView creates the 45×48 dp
 * ImageView once; both setters act only after that, make it visible and replace its click
 * listener.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;

public class ImageAction extends Action {

    private ImageView iconView;

    @Override
    public View getView(Context context) {
        if (iconView == null) {
            iconView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                CommonUtils.dip2px(context, 45),
                CommonUtils.dip2px(context, 48)
            );
            iconView.setLayoutParams(layoutParams);
            // 11 dp side padding and 12.5 dp top and bottom padding leave a 23×23 dp image area
            // inside the 45×48 dp box.
            iconView.setPadding(
                CommonUtils.dip2px(context, 11),
                CommonUtils.dip2px(context, 12.5f),
                CommonUtils.dip2px(context, 11),
                CommonUtils.dip2px(context, 12.5f)
            );
        }
        return iconView;
    }

    public void setIconUrl(String url, View.OnClickListener clickListener) {
        // An empty or null URL leaves the view, its image and its listener unchanged; loading is
        // handed to the registered IImageProxy.
        if (iconView != null && !TextUtils.isEmpty(url)) {
            iconView.setVisibility(View.VISIBLE);
            RVProxy.get(IImageProxy.class).setImageUrl(iconView, url, null);
            iconView.setOnClickListener(clickListener);
        }
    }

    public void setIconDrawable(Drawable drawable, View.OnClickListener clickListener) {
        // Unlike setIconUrl, any drawable, null included, is applied.
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
            iconView.setOnClickListener(clickListener);
        }
    }
}
