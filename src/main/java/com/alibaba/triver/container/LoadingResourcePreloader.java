/*
 * Starts loading the loading-screen images named in a launch bundle before they are needed.
 * preload reads the two keys and passes each non-empty URL to the IImageProxy obtained from
 * RVProxy. The outcome is only logged; nothing is returned or stored.
 */
package com.alibaba.triver.container;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.IImageProxy;

/**
 * Loads a launch's loading-screen images ("loadingImage", "loadingLogo") through the image proxy
 * before the container shows them, so they come from its cache.
 */
public class LoadingResourcePreloader {

    private static final String TAG = "AriverTriver:LoadingPreloader";

    /**
     * Created eagerly; the instance holds no state.
     */
    private static final LoadingResourcePreloader INSTANCE = new LoadingResourcePreloader();

    public static LoadingResourcePreloader getInstance() {
        return INSTANCE;
    }

    public void preload(Context context, Bundle loadingParams) {
        // A missing key yields null, which load skips like an empty string.
        if (loadingParams == null) {
            return;
        }
        load(loadingParams.getString("loadingImage"));
        load(loadingParams.getString("loadingLogo"));
    }

    private void load(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Throwable is caught, so a failure in getting or calling the image proxy is logged
        // instead of reaching the caller of preload.
        try {
            RVProxy.get(IImageProxy.class).loadImage(url, null, new IImageProxy.ImageListener() {
                @Override
                public void onImageFinish(Drawable drawable) {
                    // A null drawable is logged as a failed load.
                    RVLogger.d(TAG, "preloaded " + url + (drawable != null ? "" : " (failed)"));
                }
            });
        } catch (Throwable e) {
            RVLogger.e(TAG, "preload " + url + " error", e);
        }
    }
}
