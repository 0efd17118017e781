/*
 * Image loading contract in which display shows a URL in an ImageView and fetchDrawable hands a
 * Drawable to a callback; both take shared options for tag, circle cropping and placeholder
 * resource.
 */
package com.taobao.windmill.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载（下载）服务
 */
public interface ImageLoader2 {

  /**
   * 图片加载选项
   */
  class ImageOptions2 {
    public String tag;
    public boolean circle;
    public int placeholderResId;
  }

  interface DrawableCallback {
    void onLoaded(Drawable drawable);
  }

  /**
   * 加载图片，通过ImageView显示
   */
  void display(ImageView imageView, String url, ImageOptions2 options);

  void fetchDrawable(final String src, final ImageOptions2 options, final DrawableCallback callback);

}
