// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the host's
// image loading and saving (method names as its callers use them).
package com.alibaba.mobile.tinycanvas.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface TinyImagePlugin {

    interface ImageSaveCallback {
        void onSaveComplete(JSONObject result);
    }

    interface ImageLoadCallback {
        void onLoadComplete(TinyImageLoadResult result);
    }

    /** Saves params "bytes" of session params "sessionId" to a temporary file. */
    void a(Map<String, Object> params, ImageSaveCallback callback);

    /** Loads an image. */
    void a(TinyImageLoadParams params, ImageLoadCallback callback);
}
