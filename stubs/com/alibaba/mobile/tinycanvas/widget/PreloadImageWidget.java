// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: loads images
// ahead of drawing through the registered image plugin, keeps them in the session's image cache and
// answers once every path is done (a failed one without size; all failed when no plugin is registered).
package com.alibaba.mobile.tinycanvas.widget;

import com.alibaba.mobile.tinycanvas.misc.TinyImageBatchLoadParams;
import com.alibaba.mobile.tinycanvas.misc.TinyImageCache;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoader;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoaderParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.plugin.TinyImagePlugin;
import com.alibaba.mobile.tinycanvas.plugin.TinyPluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadImageWidget {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final TinyImageLoaderParams mParams;

    public PreloadImageWidget(TinyImageLoaderParams params) {
        mParams = params;
    }

    public void doPreloadImage(final TinyImageBatchLoadParams params, final TinyImageLoader.ImageBatchLoadCallback callback) {
        final List<String> paths = params.paths != null ? params.paths : new ArrayList<String>();
        final TinyImageLoadResult[] results = new TinyImageLoadResult[paths.size()];
        final AtomicInteger left = new AtomicInteger(paths.size());
        if (paths.isEmpty()) {
            callback.a(new ArrayList<TinyImageLoadResult>());
            return;
        }
        TinyImagePlugin plugin = TinyPluginManager.getInstance().getImagePlugin();
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            final String path = paths.get(i);
            TinyImagePlugin.ImageLoadCallback done = new TinyImagePlugin.ImageLoadCallback() {
                @Override
                public void onLoadComplete(TinyImageLoadResult result) {
                    TinyImageLoadResult r = result != null ? result : new TinyImageLoadResult(path);
                    r.path = path;
                    r.id = String.valueOf(sNextId.getAndIncrement());
                    if (r.bitmap != null) {
                        r.width = r.bitmap.getWidth();
                        r.height = r.bitmap.getHeight();
                        if (mParams == null || mParams.enableCache) {
                            TinyImageCache.getInstance().put(params.sessionId, path, r.bitmap);
                        }
                    }
                    synchronized (results) {
                        if (results[index] != null) {
                            return;
                        }
                        results[index] = r;
                    }
                    if (left.decrementAndGet() == 0) {
                        callback.a(new ArrayList<>(Arrays.asList(results)));
                    }
                }
            };
            if (plugin == null) {
                done.onLoadComplete(null);
            } else {
                TinyImageLoadParams load = new TinyImageLoadParams();
                load.path = path;
                load.sessionId = params.sessionId;
                load.extParams = params.extParams;
                plugin.a(load, done);
            }
        }
    }
}
