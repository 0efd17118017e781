// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the outcome
// of one image load.
package com.alibaba.mobile.tinycanvas.plugin;

import android.graphics.Bitmap;

public class TinyImageLoadResult {
    public String path;
    public Bitmap bitmap;
    public boolean success;
    public String id;
    public int width;
    public int height;

    public TinyImageLoadResult(String path) {
        this(path, null);
    }

    public TinyImageLoadResult(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
        this.success = bitmap != null;
    }
}
