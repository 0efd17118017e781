package com.alibaba.triver.resource;

import android.text.TextUtils;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.OfflineResource;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.appinfo.storage.AppConfigStore;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriverAppxResourcePackage extends AppxResourcePackage {

    private static final String TAG = "TriverAppxResourcePacka";
    private static final int HTTP_OK = 200;
    /**
     * Result of the last hot-swap attempt; left unchanged when the hot-swap conditions are not
     * met.
     */
    public boolean proxySucceeded = false;
    private ResourceContext resourceContext;
    /**
     * Counts calls in one redirect chain; reset to 0 whenever requestWithRedirect returns.
     */
    private int retryCount = 0;

    public TriverAppxResourcePackage(ResourceContext resourceContext) {
        super(resourceContext);
        this.resourceContext = resourceContext;
    }

    /**
     * Synchronized and reentrant, so the recursive redirect calls share retryCount under one lock.
     * Every call counts, redirects included: the first request is call 1, and a fourth call after
     * three 301 responses in a row returns null.
     */
    private synchronized RVHttpResponse requestWithRedirect(RVTransportService httpClient, String domain, String path) {
        retryCount++;
        if (retryCount <= 3) {
            String url = domain + path;
            // GET with a 5000 ms timeout and no body.
            RVHttpRequest request = RVHttpRequest.newBuilder().method("GET").url(url)
                .requestData(null).timeout(5 * 1000L).build();
            try {
                RVHttpResponse response = httpClient.httpRequest(request);
                // Only 301 is followed, and the first Location value is used as a path on the same
                // proxy domain. Other statuses, including 302, are returned as the response.
                if (response.getStatusCode() == 301) {
                    List<String> locations = response.getHeaders().get("Location");
                    return requestWithRedirect(httpClient, domain, locations.get(0));
                }
                retryCount = 0;
                return response;
            } catch (Exception ex) {
                RVLogger.e(TAG, "appx proxy request error", ex);
            }
        }
        retryCount = 0;
        return null;
    }

    @Override
    protected void beforeParsePackage(ParseContext parseContext) {
        super.beforeParsePackage(parseContext);
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        // Verification is on only when the registered resource manager is a BasicResourceManager.
        parseContext.needVerify = resourceManager instanceof BasicResourceManager;
    }

    @Override
    protected void afterParsePackage(ParseContext parseContext) {
        if (CommonUtils.useProxy() && CommonUtils.isApkDebug() && !TextUtils.isEmpty(AppConfigStore.getInstance().
            getIpAddress()) && AppConfigStore.getInstance().isUseAppxHotChange() && "".equals(parseContext.appId)) {
            Map<String, Resource> requestMap = new HashMap<>();
            int appxCountFromOffline = 0;
            // Non-appx URLs are skipped and not counted.
            for (String url : this.keySet()) {
                if (url.startsWith("https://appx")) {
                    appxCountFromOffline++;
                } else {
                    continue;
                }
                Resource http = fetchAppxResource(url);
                // The first failed or empty fetch stops the loop. That URL was already counted, so
                // the counts cannot match and nothing is replaced.
                if (http == null || http.getBytes() == null || http.getBytes().length == 0) {
                    break;
                }
                requestMap.put(url, http);
            }
            // All or nothing: three appx URLs with three fetched gives a replacement, while zero
            // appx URLs counts as failure.
            if (requestMap.size() == appxCountFromOffline && appxCountFromOffline != 0) {
                for (String url : requestMap.keySet()) {
                    // Remove then add swaps the packaged resource for the fetched one under the
                    // same URL.
                    this.remove(url);
                    this.add(requestMap.get(url));
                }
                this.proxySucceeded = true;
            } else {
                this.proxySucceeded = false;
            }
        }
    }

    private Resource fetchAppxResource(String url) {
        OfflineResource tmpResource = null;
        // 去掉"https:/"，保留开头的'/'，拼在代理地址之后
        String path = url.substring(7);
        String domain = "http://" + AppConfigStore.getInstance().getIpAddress();
        RVTransportService httpClient = RVProxy.get(RVTransportService.class);
        try {
            RVHttpResponse response = requestWithRedirect(httpClient, domain, path);
            // Null or non-200 responses give null, which afterParsePackage treats as a failed
            // fetch.
            if (response == null || response.getStatusCode() != HTTP_OK) {
                return null;
            } else {
                InputStream is = response.getResStream();
                byte[] bytes = IOUtils.readToByte(is);
                String str = new String(bytes);
                // Keeps the original https URL, so it replaces the packaged entry under that key.
                tmpResource = new OfflineResource(url, bytes);
            }
        } catch (Exception ex) {
            // Read errors are logged and return null.
            RVLogger.e(TAG, "appx proxy response error", ex);
        }
        return tmpResource;
    }

    @Override
    protected void onVerifyError(ParseFailedException e) {
        super.onVerifyError(e);
        try {
            String templateId = null;
            String version = null;
            String dversion = null;
            AppModel appModel = getAppModel();
            // Version fields are read only when a model is present; a missing template config
            // leaves templateId null.
            if (appModel != null) {
                version = appModel.getAppVersion();
                dversion = appModel.getAppInfoModel().getDeveloperVersion();

                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            // Reported as the package stage with status 0 and the parse error's code and message.
            // Any failure while building or sending the report is only logged.
            TriverLaunchPointer errorPointer = TriverLaunchPointer.build().setAppId(e.getParseContext().appId)
                    .setVersion(version).setDeveloperVersion(dversion).setTemplateId(templateId)
                    .setStage("package").setStatus(0.0)
                    .setErrorCode(e.getCode() + "").setErrorMsg(e.getMessage())
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(errorPointer);
        } catch (Exception ex) {
            RVLogger.e(TAG, ex);
        }
    }
}
