/*
 * Sends one blocking request through INetworkProxy, turns its JSON body into a list of
 * TriverAppModel, and wraps the outcome in a CommonResponse with either the apps or an error code.
 * Every outcome gets exactly one AppInfoReporter call, timed from before the request to after
 * parsing and labelled with getChannelName(). The routing layer hands in a channel model through
 * setChannelModel; it supplies the reported name and the guard config, and subclasses change only
 * the fallback name. AppInfoRequestParam carries the request list and serializes it as a JSON
 * string under the single key "requests".
 */
package com.alibaba.triver.appinfo.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.report.AppInfoReporter;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default app-info request: one gateway call (through INetworkProxy) carrying every requested
 * app, answered with {"data": [app, ...]} or {"data": {"result": [app, ...]}}.
 */
public class AppInfoDefaultRequestClient implements AppInfoChannel {

    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * The tree names no app-info API; this follows the plugin API's naming.
     */
    static final String API_NAME = "mtop.taobao.miniapp.appinfo.get";
    static final String API_VERSION = "1.0";

    /**
     * Null until setChannelModel runs; getChannelName and getGuardConfig both fall back when it is
     * null.
     */
    protected RouterConfigModel.ChannelModel channelModel;

    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> requestAppInfo(AppRequestParams requestParams) {
        // Starts empty; each branch below sets success and then either successData or the error
        // fields.
        CommonResponse<List<TriverAppModel>, JSONObject> response = new CommonResponse<>();
        // With no main request, appId and version stay null and are sent and reported as null.
        String appId = requestParams.mainRequest != null ? requestParams.mainRequest.first : null;
        String version = requestParams.mainRequest != null ? requestParams.mainRequest.second : null;
        String channelName = getChannelName();
        // Taken before the call, so the reported cost covers the network round trip plus parsing.
        long startTime = System.currentTimeMillis();
        try {
            // The result is used directly, so the caller's thread waits for the network answer.
            ResponseDO responseDO = RVProxy.get(INetworkProxy.class).execute(
                    new AppInfoRequestParam(appId, requestParams.startParams, requestParams.getRequests()));
            if (responseDO == null) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_RESPONSE";
                response.errorMsg = "ERR_EMPTY_RESPONSE";
            } else if (!responseDO.success) {
                response.success = false;
                response.errorCode = responseDO.errorCode;
                response.errorMsg = responseDO.errorMsg;
                // On a gateway failure, the body's "data" object is kept as errorData; it is null
                // when the body is missing or unreadable.
                response.errorData = parseData(responseDO.data);
            } else {
                // A malformed body makes parseApps throw; the catch below turns that into
                // ERR_SYSTEM_ERROR.
                List<TriverAppModel> apps = parseApps(responseDO.data);
                // A successful answer with no apps counts as a failure.
                if (apps == null || apps.isEmpty()) {
                    response.success = false;
                    response.errorCode = "ERR_EMPTY_DATA";
                    response.errorMsg = "ERR_EMPTY_DATA";
                } else {
                    response.success = true;
                    response.successData = apps;
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, appId + " " + channelName + " request error", e);
            response.success = false;
            response.errorCode = "ERR_SYSTEM_ERROR";
            response.errorMsg = e.getMessage();
        }
        if (response.success) {
            AppInfoReporter.report(appId, version, channelName, startTime, System.currentTimeMillis(), null);
        } else {
            AppInfoReporter.report(appId, version, channelName, startTime, System.currentTimeMillis(),
                    response.errorCode, response.errorMsg, null);
        }
        return response;
    }

    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channel) {
        this.channelModel = channel;
    }

    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        // Null when no channel model is set, so a client without one has no guard fallback.
        return channelModel != null ? channelModel.guardConfig : null;
    }

    protected String getChannelName() {
        // A null or empty name reports as "default".
        return channelModel != null && !TextUtils.isEmpty(channelModel.name) ? channelModel.name : "default";
    }

    /**
     * Errors are swallowed here because errorData only adds detail to a failure that is already
     * decided.
     */
    private static JSONObject parseData(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            JSONObject json = JSON.parseObject(new String(bytes, "UTF-8"));
            return json != null ? json.getJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts {"data":[...]} or {"data":{"result":[...]}}; any other shape gives null, which the
     * caller reports as ERR_EMPTY_DATA.
     */
    private static List<TriverAppModel> parseApps(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        JSONObject json = JSON.parseObject(new String(bytes, "UTF-8"));
        if (json == null) {
            return null;
        }
        Object data = json.get("data");
        JSONArray apps = null;
        if (data instanceof JSONArray) {
            apps = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            apps = ((JSONObject) data).getJSONArray("result");
        }
        // Each array element is bound to a TriverAppModel field by field.
        return apps != null ? apps.toJavaList(TriverAppModel.class) : null;
    }

    static class AppInfoRequestParam extends RequestParams {
        private final JSONArray requests;

        AppInfoRequestParam(String appId, Bundle startParams, JSONArray requests) {
            super(appId, startParams);
            this.api = API_NAME;
            this.version = API_VERSION;
            // Login is not required for this request.
            this.needLogin = false;
            this.requests = requests;
        }

        @Override
        public Map<String, Object> toMap() {
            // Only the request list is sent; requests must be non-null here, or toJSONString
            // throws.
            Map<String, Object> map = new HashMap<>();
            map.put("requests", requests.toJSONString());
            return map;
        }
    }
}
