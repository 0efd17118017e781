/*
 * Answers the getServerTime bridge call with {"time": ms}, built from the mtop SDK's corrected
 * server time. The seconds value is scaled to milliseconds, so 2 becomes 2000. If building or
 * sending the response throws, the error is logged under logTag and the caller receives no
 * response.
 */
package com.alibaba.triver.basic.api;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.global.SDKUtils;

public class ServerTimeBridgeExtension implements BridgeExtension {
    private static final String logTag = "ServerTimeBridge";

    @ActionFilter
    public void getServerTime(@BindingCallback BridgeCallback callback) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // corrected server time is in seconds; report milliseconds
            object.put("time", SDKUtils.getCorrectionTime() * 1000L);
            callback.sendJSONResponse(object);
        } catch (Exception e) {
            // This also catches a null callback, so that case only produces a log entry.
            RVLogger.e(logTag, "getServerTime :" + e);
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
