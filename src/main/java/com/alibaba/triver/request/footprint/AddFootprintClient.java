/*
 * Sends a footprint-add request for an app through the network proxy's asynchronous call and only
 * logs the outcome; the caller gets nothing back. The request body holds just the app id, and the
 * call needs a signed-in user.
 */
package com.alibaba.triver.request.footprint;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Records that the signed-in user opened an app (the user's footprint list), in the background.
 */
public class AddFootprintClient {

    private static final String TAG = "AddFootprintClient";

    public static void addFootprint(String appId, Bundle startParams) {
        // A null or empty app id sends nothing.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Throwable is caught so no failure in getting the proxy or building the request reaches
        // the caller.
        try {
            RVProxy.get(INetworkProxy.class).executeAsync(new AddFootprintParam(appId, startParams),
                    new INetworkProxy.RequestListener() {
                        @Override
                        public void onSuccess(ResponseDO responseDO) {
                            RVLogger.d(TAG, appId + " footprint added");
                        }

                        @Override
                        public void onFailure(ResponseDO responseDO) {
                            // The failure response may be null; the log then shows "null" for the
                            // code and message.
                            RVLogger.e(TAG, appId + " add footprint failed: "
                                    + (responseDO != null ? responseDO.errorCode + " " + responseDO.errorMsg : null));
                        }
                    });
        } catch (Throwable e) {
            RVLogger.e(TAG, "add footprint error", e);
        }
    }

    static class AddFootprintParam extends RequestParams {

        AddFootprintParam(String appId, Bundle startParams) {
            super(appId, startParams);
            // The tree names no API for this call; named after the plugin API's pattern.
            this.api = "mtop.taobao.miniapp.footprint.add";
            this.version = "1.0";
            this.needLogin = true;
        }

        @Override
        public Map<String, Object> toMap() {
            // Only {"appId": id} goes into the body; the start params handed to the base class are
            // not added here.
            Map<String, Object> map = new HashMap<>();
            map.put("appId", getAppId());
            return map;
        }
    }
}
