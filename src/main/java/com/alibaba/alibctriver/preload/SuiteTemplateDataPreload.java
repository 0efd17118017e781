/*
 * Prefetches suite configuration data when the preload scheduler reaches its data-prefetch point,
 * so a later request can be served from MtopRequestCache. The flow reads a pageId out of the
 * launch URL's "query" parameter and uses it only as a gate. It then sends a synchronous mtop
 * request whose api and version come from the configured ext-config URL and whose body holds
 * hostAppId. A successful, non-empty body is cached with a timeout. The cache is locked for the
 * duration of the request. preLoad always returns null; the useful result is the cache entry.
 */
package com.alibaba.alibctriver.preload;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 套件模板数据预取逻辑
 */
public class SuiteTemplateDataPreload implements IPreloadJob {

    @Override
    public Object preLoad(Map parameters, PreloadScheduler.PointType pointType) {
        return prefetchSuiteData(parameters, pointType);
    }

    public Void prefetchSuiteData(Map<String, Object> parameters, PreloadScheduler.PointType pointType) {
        // Any other point type, or a missing "appInfo" or "url" entry, skips all work and returns
        // null.
        if (pointType == PreloadScheduler.PointType.DATA_PREFETCH && parameters != null && parameters.get("appInfo") != null
                && parameters.get("url") != null) {
            Uri uri = Uri.parse(parameters.get("url").toString());
            String urlQuery = uri.getQueryParameter("query");
            String pageId = null;
            if (!TextUtils.isEmpty(urlQuery)) {
                // The query value is decoded once more and split. For example, "pageId=12&x=1"
                // becomes "pageId=12" and "x=1", giving pageId "12". Only the first pageId key
                // counts, because of the break.
                String[] param = Uri.decode(urlQuery).split("&");
                for (String s : param) {
                    String[] kv = s.split("=");
                    String k = kv[0];
                    if ("pageId".equals(k)) {
                        // split drops trailing empty strings, so "pageId=" and a bare "pageId"
                        // both yield length 1 and leave pageId null.
                        pageId = kv.length > 1 ? kv[1] : null;
                        break;
                    }
                }
            }

            AppModel appModel = (AppModel) parameters.get("appInfo");
            if (!TextUtils.isEmpty(pageId) && appModel != null) {
                // Any Exception from the config lookup, the URL parsing or the request is caught
                // and ignored. The prefetch then simply leaves no cache entry.
                try {
                    Uri configUrl = Uri.parse(AlibcConfigService.getInstance().getConfig().getMisc().getExtConfigApi());
                    SendMtopParams params = new SendMtopParams(appModel.getAppId(), new Bundle());
                    params.api = configUrl.getHost();
                    params.v = configUrl.getQueryParameter("version");
                    params.addData("hostAppId", appModel.getAppId());
                    // Api, needLogin and version are copied from params, so the cache entry is
                    // described by the same values as the request actually sent.
                    SuiteRequestParams suiteRequestParams = new SuiteRequestParams(params);
                    suiteRequestParams.api = params.api;
                    suiteRequestParams.needLogin = params.needLogin;
                    suiteRequestParams.version = params.v;

                    IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);
                    if (mtopProxy != null) {
                        // The lock is taken before the request, and the finally block releases it
                        // by api name even if the request throws.
                        MtopRequestCache.lock(suiteRequestParams);
                        try {
                            SendMtopResponse response = mtopProxy.requestInnerSync(params);
                            if (response.success && response.data != null && response.data.length > 0) {
                                String dataStr = new String(response.data, Charset.forName("UTF-8"));
                                if (!TextUtils.isEmpty(dataStr)) {
                                    // Only successful, non-empty bodies are cached. The timeout in
                                    // seconds is widened to long before multiplying, so 300 s
                                    // becomes 300000 ms with no int overflow.
                                    MtopRequestCache.cacheResponse(suiteRequestParams, dataStr, ((long) TROrangeController.getMtopCacheTimeoutBySecond()) * 1000);
                                }
                            }
                        } finally {
                            MtopRequestCache.unlock(params.api);
                        }
                    }
                } catch (Exception ex) {

                }
            }

        }
        return null;
    }


    /**
     * Cache key object whose toMap exposes the mtop body entries, widened to Object values.
     */
    private static class SuiteRequestParams extends RequestParams {
        private static final long serialVersionUID = -3730398761225762952L;
        private final Map<String, Object> dataMap;

        SuiteRequestParams(final SendMtopParams params) {
            super(params.getAppId(), params.getStartParams());
            Map<String, String> map = params.getDataMap();
            // The entries are copied into a fresh map sized to the source, so toMap reflects the
            // body as it was at construction.
            dataMap = new HashMap<>(map.size());
            if (!map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    dataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public Map<String, Object> toMap() {
            return dataMap;
        }

    }
    @Override
    public String getJobName() {
        return "open-data-prefetch";
    }

    @Override
    public Class<Void> getResultClazz() {
        // No result type is reported, matching preLoad, which always yields null.
        return null;
    }
}
