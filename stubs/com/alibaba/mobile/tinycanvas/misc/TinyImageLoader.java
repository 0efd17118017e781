// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the image loader's callbacks.
package com.alibaba.mobile.tinycanvas.misc;

import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;

import java.util.List;

public class TinyImageLoader {

    public interface ImageBatchLoadCallback {
        /** The results, in the order of the paths. */
        void a(List<TinyImageLoadResult> results);
    }
}
