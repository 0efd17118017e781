/*
 * Serves the Mtop response cache for the parent send proxy. Lookups go to MtopRequestCache by api,
 * version and data, and report hit or miss to ILogNetworkPoint when one is registered. Hits are
 * also logged as a dynamic prefetch result. Responses are cached only for complete arguments when
 * the mtop cache is enabled for the app.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.mtop.SendMtopProxyImpl;
import com.alibaba.triver.basic.proxy.ILogNetworkPoint;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IPrefetchResultProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.Map;

/**
 * 自定义Mtop请求构造扩展
 *
 */
public class MtopExtensionImpl extends SendMtopProxyImpl {

    public static final String MTOP_NEEDLOGIN_FORCE = "mtop_needLoginForce";

    @Override
    public String getRequestCache(App app, String api, String apiVersion, Map<String, String> data) {
        // A null response means a miss; the caller receives that null.
        String response = MtopRequestCache.getCachedResponse(api, apiVersion, data);
        if (response != null) {
            if (RVProxy.get(ILogNetworkPoint.class) != null) {
                RVProxy.get(ILogNetworkPoint.class).onMtopCacheHit(api, app, true);
            }
            logCacheHit(app, api, apiVersion);
        } else {
            if (RVProxy.get(ILogNetworkPoint.class) != null) {
                RVProxy.get(ILogNetworkPoint.class).onMtopCacheHit(api, app, false);
            }
        }
        return response;
    }

    @Override
    protected void putRequestCache(App app, String api, String apiVersion, Map<String, String> data, byte[] responseBytes) {
        // Any missing argument silently skips caching.
        if (app == null || api == null || apiVersion == null || responseBytes == null) {
            return;
        }

        if (!TROrangeController.enableMtopCache(app)) {
            return;
        }

        // Cache lifetime in milliseconds from the app JSON. It defaults to 60000, one minute.
        long cacheTime = TRiverUtils.getLongConfigFromAppJSON(
                "prefetchCacheTime", 60000L, app);
        try {
            // Decodes with the platform default charset, UTF-8 on Android.
            String responseData = new String(responseBytes);
            String appId = app.getAppId();
            // The param object carries the appId, start params, request data, api and version for
            // the cached entry.
            BasicMtopRequestParam mtopRequestParam = new BasicMtopRequestParam(appId, app.getStartParams(),data);
            mtopRequestParam.api = api;
            mtopRequestParam.version = apiVersion;
            MtopRequestCache.cacheResponse(mtopRequestParam, responseData, cacheTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logCacheHit(App app, String api, String apiVersion) {
        try {
            // A missing proxy or a failure while logging lands in the catch, so logging cannot
            // break a cache hit.
            RVProxy.get(IPrefetchResultProxy.class).addDynamicPrefetchResult(app,
                    "Mtop cache Hit " + "\n" + "api = " + api + " , version = " + apiVersion);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
