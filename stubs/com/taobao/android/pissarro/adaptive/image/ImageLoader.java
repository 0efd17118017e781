// Stand-in for the image picker library's image loader adapter (com.taobao.android.pissarro), not served:
// the picker shows images through the loader the host gives it.
package com.taobao.android.pissarro.adaptive.image;

import android.widget.ImageView;

public interface ImageLoader {

    void display(String url, ImageOptions options, ImageView view);

    void display(String url, ImageOptions options, ImageLoaderListener listener);
}
