/*
 * Image loading, either as a Drawable delivered to a listener or set straight into an ImageView,
 * both shaped by an ImageStrategy.
 */
package com.alibaba.triver.kit.api.proxy;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IImageProxy extends Proxiable {

    /**
     * Mutable options object; each field is public and set by the caller before the call.
     */
    class ImageStrategy {
        public String sizeLimitType; //不切图：cutNone 切小图：cutSmall 切大图：cutLarge
        public int blurRadius; //高斯模糊
        public int roundCornerRadius; //圆角
        public boolean isSharpen; //锐化
    }
    interface ImageListener {
        void onImageFinish(Drawable drawable);
    }
    /**
     * Asynchronous; the result arrives in onImageFinish instead of being returned.
     */
    void loadImage(String url, ImageStrategy strategy, IImageProxy.ImageListener listener);
    void setImageUrl(ImageView imageView, String url, IImageProxy.ImageStrategy strategy);
}
