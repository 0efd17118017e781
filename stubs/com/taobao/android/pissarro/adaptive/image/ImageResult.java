// Stand-in for the image picker library's load result (com.taobao.android.pissarro), not served: a drawable and its url.
package com.taobao.android.pissarro.adaptive.image;

import android.graphics.drawable.Drawable;

public class ImageResult {

    private Drawable drawable;
    private String url;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
