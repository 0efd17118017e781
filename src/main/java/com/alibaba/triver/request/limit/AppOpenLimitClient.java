/*
 * Runs the limit check synchronously through the network proxy and turns the gateway's answer into
 * a CommonResponse. On success the parsed "data" object becomes successData; on failure it becomes
 * errorData beside the gateway's error code and message. A null answer or any Exception becomes a
 * failed response with its own code, so callers read the outcome from the response instead of
 * catching.
 */
package com.alibaba.triver.request.limit;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the gateway whether an app may be opened now (flow limit). successData is the answer's
 * "data" object, e.g. {"errorCode":"305","errorMsg":..,"errorInfo":..,"errorSubInfo":..} when
 * the app is limited.
 */
public class AppOpenLimitClient {

    private static final String TAG = "AppOpenLimitClient";

    /**
     * Blocks on the proxy's synchronous execute until the gateway answers or fails.
     */
    public CommonResponse<JSONObject, JSONObject> execute(AppOpenLimitParam param) {
        CommonResponse<JSONObject, JSONObject> response = new CommonResponse<>();
        try {
            ResponseDO responseDO = RVProxy.get(INetworkProxy.class).execute(param);
            // A null answer gets ERR_EMPTY_RESPONSE as both code and message.
            if (responseDO == null) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_RESPONSE";
                response.errorMsg = "ERR_EMPTY_RESPONSE";
                return response;
            }
            // The body is parsed before the success check, so a failed answer keeps its data as
            // errorData.
            JSONObject data = parseData(responseDO.data);
            response.success = responseDO.success;
            if (responseDO.success) {
                response.successData = data;
            } else {
                response.errorCode = responseDO.errorCode;
                response.errorMsg = responseDO.errorMsg;
                response.errorData = data;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "app open limit request error", e);
            response.success = false;
            response.errorCode = "ERR_SYSTEM_ERROR";
            // The message may be null for exceptions that carry none.
            response.errorMsg = e.getMessage();
        }
        return response;
    }

    /**
     * Returns the "data" member of the UTF-8 JSON body, e.g. {"data":{"errorCode":"305"}} gives
     * {"errorCode":"305"}; an empty body, a missing "data" or a body that fails to parse gives
     * null.
     */
    private static JSONObject parseData(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            JSONObject json = JSON.parseObject(new String(bytes, "UTF-8"));
            return json != null ? json.getJSONObject("data") : null;
        } catch (Exception e) {
            RVLogger.e(TAG, "parse app open limit response error", e);
            return null;
        }
    }

    public static class AppOpenLimitParam extends RequestParams {

        public AppOpenLimitParam(String appId, Bundle startParams) {
            super(appId, startParams);
            // The tree names no API for this check; named after the plugin API's pattern.
            this.api = "mtop.taobao.miniapp.open.limit.check";
            this.version = "1.0";
            // No login is needed, so the check also runs for signed-out users.
            this.needLogin = false;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("appId", getAppId());
            return map;
        }
    }
}
