/*
 * Keeps the most recently stored drawable in a process-wide cache, bypassed on both put and get
 * whenever CommonUtils.closePreloadBrandZone() returns true.
 */
package com.alibaba.triver.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

public class DrawableCache {
    /**
     * With maxSize 1 and LruCache's default entry size of 1, only one entry fits, so each new key
     * evicts the previous one.
     */
    private static LruCache<String, Drawable> cache = new LruCache<>(1);

    public static void putDrawable(String key, Drawable drawable) {
        if (!TextUtils.isEmpty(key) && drawable != null) {
            if(CommonUtils.closePreloadBrandZone()){
                return;
            }
            cache.put(key, drawable);
        }
    }

    public static Drawable getDrawable(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if(CommonUtils.closePreloadBrandZone()){
            return null;
        }
        return cache.get(key);
    }
}
