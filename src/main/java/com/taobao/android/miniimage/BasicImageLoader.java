/*
 * Connects the picker library's ImageLoader interface to the ImageLoader2 service, which is looked
 * up from ServiceManager on every call. One display overload passes the URL straight to the
 * service to be shown in an ImageView. The other fetches a Drawable and wraps it with its URL in
 * an ImageResult for the listener's onSuccess, or calls onFailure when the drawable is null. If no
 * service is registered, both overloads only log and return, so the view stays untouched and the
 * listener is never called.
 */
package com.taobao.android.miniimage;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.taobao.android.pissarro.adaptive.image.ImageLoader;
import com.taobao.android.pissarro.adaptive.image.ImageLoaderListener;
import com.taobao.android.pissarro.adaptive.image.ImageOptions;
import com.taobao.android.pissarro.adaptive.image.ImageResult;
import com.taobao.windmill.ServiceManager;
import com.taobao.windmill.service.ImageLoader2;

public class BasicImageLoader implements ImageLoader {

    private static final String TAG = "BasicImageLoader";


    @Override
    public void display(String url, ImageOptions options, ImageView view) {
        ImageLoader2 imageService = ServiceManager.getService(ImageLoader2.class);
        if (imageService == null) {
            Log.e(TAG, "Image service shouldn't be null");
            return;
        }

        // The ImageOptions argument is not passed on; null goes as the third argument.
        imageService.display(view, url, null);
    }

    @Override
    public void display(final String url, ImageOptions options, final ImageLoaderListener listener) {
        ImageLoader2 imageService = ServiceManager.getService(ImageLoader2.class);
        if (imageService == null) {
            Log.e(TAG, "Image service shouldn't be null");
            return;
        }

        // The options are dropped here as well, and the listener hears back only through the
        // service's callback.
        imageService.fetchDrawable(url, null, new ImageLoader2.DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (drawable != null) {
                    ImageResult result = new ImageResult();
                    result.setDrawable(drawable);
                    result.setUrl(url);
                    listener.onSuccess(result);
                } else {
                    listener.onFailure();
                }

            }
        });
    }
}
