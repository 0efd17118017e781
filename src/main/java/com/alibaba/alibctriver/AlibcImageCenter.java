/*
 * Holds image proxies registered from outside in one static list, which getImageList returns as
 * the live list.
 */
package com.alibaba.alibctriver;

import com.alibaba.triver.kit.api.proxy.IImageProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部注册IImageProxy的地方
 */

public class AlibcImageCenter {
    private static final String TAG = AlibcImageCenter.class.getSimpleName();

    private static List<IImageProxy> imageList = new ArrayList<IImageProxy>();

    public static synchronized void registerImage(IImageProxy val) {
        if (val == null) {
            return;
        }
        // Inserting at the front puts the newest proxy first; null is ignored.
        imageList.add(0, val);
    }

    public static List<IImageProxy> getImageList() {
        return imageList;
    }
}
