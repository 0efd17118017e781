// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: how an image loader is set up.
package com.alibaba.mobile.tinycanvas.misc;

import android.os.Handler;

public class TinyImageLoaderParams {
    public boolean enableCache;
    public String traceDomId;
    public Handler threadHandler;
    public String traceAppId;
    public boolean cube;
}
