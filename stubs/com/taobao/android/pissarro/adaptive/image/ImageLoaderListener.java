// Stand-in for the image picker library's load listener (com.taobao.android.pissarro), not served.
package com.taobao.android.pissarro.adaptive.image;

public interface ImageLoaderListener {

    void onSuccess(ImageResult result);

    void onFailure();
}
