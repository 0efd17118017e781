/*
 * Job whose two entry points, b and preLoad, both forward to a, so every caller shares one code
 * path. a first returns a c_2 already held by PreloadScheduler. Otherwise, when WMLTRWebView.k()
 * is true and b() yields a value, it builds a new c_2 from that value, passes the current time to
 * b(long) and returns it.
 */
package com.alibaba.triver.open.preload;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.annotation.RunningAfterAppxJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.preload.b.c.b;
import com.alibaba.triver.preload.b.c.c_2;
import com.alibaba.triver.preload.b.c.d;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import java.util.Map;

public class WVRenderPreLoadJob extends b {

    @Override
    @RunningAfterAppxJob(true)
    public d b(Map data, PreloadScheduler.PointType pointType) {
        return a(data, pointType);
    }

    @Override
    @RunningAfterAppxJob(true)
    public Object preLoad(Map data, PreloadScheduler.PointType pointType) {
        return a(data, pointType);
    }

    @Override
    @RunningAfterAppxJob(true)
    public c_2 a(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        c_2 renderPreloadResult = PreloadScheduler.getInstance().getReadyResult(-1L, c_2.class);
        if (renderPreloadResult != null) {
            return renderPreloadResult;
        }
        RVLogger.e("WVRenderPreLoadJob preload start");
        if (WMLTRWebView.k()) {
            d renderResult = b();
            if (renderResult != null) {
                c_2 preloadResult = new c_2(renderResult.a(), renderResult.b());
                preloadResult.a(renderResult.c());
                b(System.currentTimeMillis());
                a(j(), b_3);
                return preloadResult;
            }
        }
        // Both a false check and a null from b() end here with null, so callers must handle a
        // missing result.
        RVLogger.e("WVRenderPreLoadJob preload uc failed");
        return null;
    }

    @Override
    public String getJobName() {
        return "wvrender-preload-open";
    }
}
