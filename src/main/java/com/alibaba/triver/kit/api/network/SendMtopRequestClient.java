/*
 * Builds SendMtopParams from the caller's CommonParam and the app's id and start params, passes
 * them to the IMtopProxy found through RVProxy, and blocks until it answers. The answer is copied
 * into the nested CommonResponse, which holds the body as a UTF-8 string; inside this class that
 * name means the nested class, not the generic CommonResponse of the same package.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one gateway (mtop) request for an app through the registered mtop proxy and waits for it.
 */
public class SendMtopRequestClient {

    private static final String TAG = "SendMtopRequestClient";

    /**
     * url is the page the request is made for; it may be null.
     */
    public CommonResponse executeSync(App app, String url, CommonParam param) {
        CommonResponse response = new CommonResponse();
        // A null app is allowed and gives a null app id and null start params.
        SendMtopParams params = new SendMtopParams(app != null ? app.getAppId() : null,
                app != null ? app.getStartParams() : null);
        params.api = param.api;
        params.v = param.v;
        params.needLogin = param.needLogin;
        params.pageUrl = url;
        // Entries are copied in insertion order because data is a LinkedHashMap; a later addData
        // with the same key has already replaced the earlier value.
        for (Map.Entry<String, String> entry : param.data.entrySet()) {
            params.addData(entry.getKey(), entry.getValue());
        }
        SendMtopResponse mtopResponse = null;
        try {
            IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);
            if (mtopProxy != null) {
                mtopResponse = mtopProxy.requestSync(app, params);
            }
        } catch (Throwable t) {
            RVLogger.e(TAG, "request " + param.api + " error", t);
        }
        // No registered proxy, a thrown error and a null reply all end here as a failure with no
        // error code or message.
        if (mtopResponse == null) {
            response.success = false;
            return response;
        }
        response.success = mtopResponse.success;
        response.errorCode = mtopResponse.errorCode;
        response.errorMsg = mtopResponse.errorMsg;
        // A null body leaves data null, even on success.
        if (mtopResponse.data != null) {
            response.data = new String(mtopResponse.data, StandardCharsets.UTF_8);
        }
        return response;
    }

    public static class CommonParam {
        public String api;
        public String v;
        public boolean needLogin;
        private final Map<String, String> data = new LinkedHashMap<>();

        public void addData(String key, String value) {
            data.put(key, value);
        }
    }

    public static class CommonResponse {
        public boolean success;
        public String data;
        public String errorCode;
        public String errorMsg;
    }
}
