/*
 * Loads an image URL into a view, with two filters that each accept or reject a result holding the
 * loaded drawable.
 */
package com.taobao.avplayer;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片加载
 */
public interface ImageLoader {

  /**
   * 加载图片
   */
  void loadImage(String imageUrl, View imageView, ImageFilter imageFilter, ImageFilter useFilter);

  /**
   * 图片加载回调
   */
  public interface ImageFilter {
    public boolean accept(ImageResult imageResult);
  }

  public static class ImageResult {
    public Drawable drawable;
  }
}
