/*
 * Prefetches one mtop API call and caches its response so a later matching request can be served
 * from MtopRequestCache. runTask first rewrites apiParams in place with registerExpressions, which
 * turns "@"-prefixed values into expression objects and records their paths. resolveObject then
 * evaluates those expressions with an ExprParser built from the launch name and an optional
 * Intent. The resolved data, request settings, extra headers and built headers fill a
 * SendMtopParams, which is sent synchronously while the cache is locked. A success with a body is
 * cached; a success reports a hit and anything else a miss.
 */
package com.alibaba.triver.open.prefetch.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.common.bridge.DefaultApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.MtopPrefetchContext;
import com.alibaba.triver.open.prefetch.expr.ExprParser;
import com.alibaba.triver.open.prefetch.expr.ExprParserParams;
import com.alibaba.triver.open.prefetch.expr.PrefetchParamsExpression;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mtop预加载任务
 */
public class MtopPrefetchTask extends BasePrefetchTask<MtopPrefetchContext> {

    private static final String TAG = "MtopPrefetchTask";

    /**
     * Maps a parameter key to the dotted path after its expression prefix, split on dots; array
     * elements use key plus index, e.g. "ids0". Handed to the ExprParser.
     */
    private Map<String, String[]> expressionPaths = new HashMap<>();

    private static final String EXPR_PREFIX = "@";

    private static final String PATH_SPLIT_REGEX = "\\.";

    /**
     * Keys whose "@" prefix was stripped; resolveObject stores their values as JSON text instead
     * of raw objects.
     */
    private Set<String> encodedKeys = new HashSet<>();

    private String pendingKey;

    MtopPrefetchTask(MtopPrefetchContext context, PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void runTask(String name, Object... args) {
        final MtopPrefetchContext.MtopTaskParams params = context.params;
        AppModel appModel = context.appModel;
        String pluginId = context.pluginId;
        Bundle startParams = context.startParams;
        try {
            String mtopParams = null;
            if (params.apiParams != null) {
                // Rewrites the context's apiParams in place and fills expressionPaths and
                // encodedKeys, which the resolution below reads, so this must come first.
                registerExpressions(context.params.apiParams);
            }
            if (params.apiParams != null && !params.apiParams.isEmpty()) {
                JSONObject data;
                // When the first extra argument is an Intent the parser receives it as a further
                // source for expressions; otherwise null is passed.
                if (args.length > 0 && args[0] instanceof Intent) {
                    ExprParserParams paserParams = new ExprParserParams(name, expressionPaths, params.queryBlackList, (Intent) args[0]);
                    ExprParser exprParser = ExprParser.create(paserParams);
                    data = resolveObject(exprParser, params.apiParams);
                } else {
                    ExprParserParams paserParams = new ExprParserParams(name, expressionPaths, params.queryBlackList, null);
                    ExprParser exprParser = ExprParser.create(paserParams);
                    data = resolveObject(exprParser, params.apiParams);
                }

                IMtopParamProxy paramProxy = RVProxy.get(IMtopParamProxy.class);
                // The resolved data goes to the param proxy with start params, plugin id and app
                // model before it is serialised.
                paramProxy.parseMtopParam(data, startParams, pluginId, appModel);

                mtopParams = JSONObject.toJSONString(data);
            }

            // appModel must be non-null here; otherwise the outer catch only logs and no callback
            // is made.
            final SendMtopParams sendMtopParams = new SendMtopParams(appModel.getAppId(), startParams);
            sendMtopParams.api = params.api;
            sendMtopParams.v = params.version;
            sendMtopParams.needLogin = params.needLogin;
            sendMtopParams.needAuth = com.alibaba.triver.open.util.MtopUtils.needAuth(null, appModel, pluginId);
            sendMtopParams.ignoreAuth = com.alibaba.triver.open.util.MtopUtils.ignoreAuth(appModel, pluginId, params.api);
            sendMtopParams.sessionOption = params.sessionOption;
            sendMtopParams.dataType = params.dataType;
            sendMtopParams.method = params.requestType;
            IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
            sendMtopParams.ttid = envProxy.getEnvValue("ttid");
            sendMtopParams.wuaFlag = params.secType;
            sendMtopParams.timer = params.timeout;
            sendMtopParams.userAgent = params.ua;
            sendMtopParams.mpHost = params.mpHost;

            //fill data
            if (mtopParams != null) {
                // Each top-level value is added as its toString form, so a nested object becomes
                // JSON text, e.g. {"page":{"n":1}} adds key page with value {"n":1}.
                JSONObject dataObj = JSON.parseObject(mtopParams);
                if (dataObj != null) {
                    for (String key : dataObj.keySet()) {
                        String value = dataObj.get(key).toString();
                        sendMtopParams.addData(key, value);
                    }
                }

            }

            // ext_headers holds JSON object text; each entry becomes a request header through its
            // toString.
            if (!TextUtils.isEmpty(params.ext_headers)) {
                JSONObject headerObj = JSON.parseObject(params.ext_headers);
                for (String key : headerObj.keySet()) {
                    String value = headerObj.get(key).toString();
                    sendMtopParams.addHeader(key, value);
                }
            }

            // Reports a performance event tagged with the api name before the request is sent.
            RVProxy.get(RVMonitor.class).performance("PrefetchTask", new HashMap<String, Object>() {
                {
                    put("api", sendMtopParams.api);
                    put("method", "mtopPrefetch");
                }
            }, null, null, null);
            // Headers built for the app and plugin are merged into the request's header map after
            // the ext_headers entries were added.
            Map<String, String> headers = com.alibaba.triver.open.util.MtopUtils.buildHeaders(null, appModel,
                    new DefaultApiContext(null, pluginId, null));
            sendMtopParams.getHeaders().putAll(headers);
            // Copies the data map now, so this object describes exactly what was sent and
            // identifies the request to MtopRequestCache.
            RequestParams requestParams = new RequestParams(sendMtopParams);
            requestParams.api = sendMtopParams.api;
            requestParams.needLogin = sendMtopParams.needLogin;
            requestParams.version = sendMtopParams.v;

            // The ignore list is copied into a new list rather than shared with params.
            if (params.mtopIgnore != null) {
                requestParams.ignoreParams = new ArrayList<>(params.mtopIgnore);
            }

            IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);
            if (mtopProxy != null) {
                // The cache is locked before the synchronous call and unlocked by api name in
                // finally, so the unlock runs whether the call succeeds, fails or throws.
                MtopRequestCache.lock(requestParams);
                try {
                    SendMtopResponse response = mtopProxy.requestSync(null, sendMtopParams);
                    if (response.success) {
                        // response has data
                        if (response.data != null && response.data.length > 0) {
                            // Expiry is now plus params.expire milliseconds, e.g. expire 5000
                            // keeps the data visible through toMap for five seconds; cacheResponse
                            // separately gets the configured timeout in seconds times 1000.
                            requestParams.setExpireTime(System.currentTimeMillis() + params.expire);
                            MtopRequestCache.cacheResponse(requestParams, new String(response.data), TROrangeController.getMtopCacheTimeoutBySecond() * 1000L);
                        }
                        // A hit is reported for any successful response, even one with an empty
                        // body that was not cached.
                        callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_HIT, response);
                    } else {
                        callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_MISS, response);
                    }
                } catch (Throwable e) {
                    // An exception from the request is logged and no callback is made.
                    RVLogger.e(e.getMessage());
                } finally {
                    MtopRequestCache.unlock(params.api);
                }
            } else {
                // Without an mtop proxy nothing is sent and a miss is reported with no response.
                callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_MISS, null);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "execute PrefetchTask error, type=" + context.type, e);
        }

    }

    @Override
    protected boolean isValid(String name, Object... args) {
        // Requires api, version and a non-empty name; a name containing "hybrid=true" skips the
        // prefetch.
        return context != null && context.params != null && !TextUtils.isEmpty(context.params.api)
                && !TextUtils.isEmpty(context.params.version) && !TextUtils.isEmpty(name) && !(name.contains("hybrid=true"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private JSONObject resolveObject(ExprParser exprParser, JSONObject apiParams) {
        int objSize = apiParams == null ? 0 : apiParams.size();
        if (objSize <= 0) {
            return new JSONObject();
        }
        JSONObject jsonObject = new JSONObject(objSize);

        for (Map.Entry<String, Object> entry : apiParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || key == null) {
                continue;
            }
            Object result;
            if (value instanceof JSONObject) {
                result = resolveObject(exprParser, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                result = resolveArray(exprParser, key, (JSONArray) value);
            } else {
                result = exprParser.evaluate(key, value);
            }

            if (result == null) {
                continue;
            }

            // For the FOREACH_QUERY, FOREACH_INTENT and KV_EXT expressions an object result is
            // spread into the parent, so its entries become siblings rather than one nested value.
            if (result instanceof JSONObject &&
                    (value == PrefetchParamsExpression.FOREACH_QUERY || value == PrefetchParamsExpression.FOREACH_INTENT
                            || value == PrefetchParamsExpression.KV_EXT)) {
                jsonObject.putAll((JSONObject) result);
            } else {
                // Keys written with "@" hold JSON text, e.g. "@filter" resolving to {"a":1}
                // becomes key filter with the string {"a":1}.
                if (encodedKeys.contains(key)) {
                    jsonObject.put(key, JSON.toJSONString(result));
                } else {
                    jsonObject.put(key, result);
                }
            }
        }

        return jsonObject;
    }

    @SuppressWarnings("unchecked")
    private JSONArray resolveArray(ExprParser paserEntity, String key, JSONArray value) {
        int objSize = value == null ? 0 : value.size();
        if (objSize <= 0) {
            return new JSONArray();
        }
        JSONArray newArray = new JSONArray(objSize);
        for (int i = 0; i < objSize; i++) {
            Object obj = value.get(i);
            if (obj == null) {
                continue;
            }
            Object newObj = null;
            if (obj instanceof JSONObject) {
                newObj = resolveObject(paserEntity, (JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                newObj = resolveArray(paserEntity, key + i, (JSONArray) obj);
            } else {
                newObj = paserEntity.evaluate(key + i, obj);
            }
            if (newObj != null) {
                newArray.add(newObj);
            }
        }
        return newArray;
    }

    /**
     * Replaces each "@" leaf with its PrefetchParamsExpression and records its path; "@" keys are
     * only collected here and renamed after the loop, since removing and adding keys while
     * iterating entrySet would change the map under the iterator.
     */
    private void registerExpressions(JSONObject apiParams) {
        int objSize = apiParams == null ? 0 : apiParams.size();
        if (objSize <= 0) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : apiParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || key == null) {
                continue;
            }
            // The path key drops a prefix of STR.subIndex characters, the same cut
            // replaceAndAddKey makes, so recorded paths line up with the renamed key.
            String pathKey = key.startsWith(EXPR_PREFIX) ? key.substring(PrefetchParamsExpression.STR.subIndex) : key;
            if (value instanceof JSONObject) {
                registerExpressions((JSONObject) value);
            } else if (value instanceof JSONArray) {
                registerArrayExpressions(pathKey, (JSONArray) value);
            } else {
                // Putting on an existing key replaces the value without changing the key set, so
                // the iteration continues undisturbed.
                apiParams.put(key, parseExpression(pathKey, value));
            }
            if (key.startsWith(EXPR_PREFIX)) {
                list.add(key);
            }
        }

        replaceAndAddKey(list, apiParams);

    }

    private void registerArrayExpressions(String key, JSONArray value) {
        int objSize = value == null ? 0 : value.size();
        if (objSize <= 0) {
            return;
        }
        for (int i = 0; i < objSize; i++) {
            Object obj = value.get(i);
            if (obj == null) {
                continue;
            }
            if (obj instanceof JSONObject) {
                registerExpressions((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                registerArrayExpressions(key + i, (JSONArray) obj);
            } else {
                value.set(i, parseExpression(key + i, obj));
            }
        }
    }

    private Object parseExpression(String key, Object value) {
        PrefetchParamsExpression exp = null;
        String strValue = value.toString();
        // Values not starting with "@" come back unchanged, as does an "@" value with no matching
        // expression; for a matched non-STR expression the text after its subIndex is split on
        // dots, e.g. a remainder "a.b.c" records paths [a, b, c].
        if (strValue.startsWith(EXPR_PREFIX)) {
            exp = PrefetchParamsExpression.getByExpression(strValue);
            int firstIndex = exp == null ? 0 : exp.subIndex;
            if (firstIndex > 0 && exp != PrefetchParamsExpression.STR) {
                try {
                    String pathStr = strValue.substring(firstIndex);
                    String[] paths = pathStr.split(PATH_SPLIT_REGEX);
                    expressionPaths.put(key, paths);
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
        return exp == null ? value : exp;
    }

    /**
     * Moves each collected value to its key without the prefix and marks that key as encoded; a
     * key whose value is null is skipped, and an existing key with the stripped name is
     * overwritten.
     */
    private void replaceAndAddKey(List<String> toDelKeys, JSONObject object) {
        for (String key : toDelKeys) {
            Object val = object.remove(key);
            if (val == null) {
                continue;
            }
            String subKey = key.substring(PrefetchParamsExpression.STR.subIndex);
            object.put(subKey, val);
            encodedKeys.add(subKey);
        }
    }

    /**
     * Snapshot of the sent data, exposed through toMap only until expireTime; before setExpireTime
     * is called it never expires.
     */
    private static class RequestParams extends com.alibaba.triver.kit.api.model.RequestParams {

        private final Map<String, Object> dataMap;
        private long expireTime = Long.MAX_VALUE;

        RequestParams(SendMtopParams sendMtopParams) {
            super(sendMtopParams.getAppId(), sendMtopParams.getStartParams());
            Map<String, String> map = sendMtopParams.getDataMap();
            dataMap = new HashMap<>(map.size());
            if (!map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    dataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        void setExpireTime(long expireTime) {
            // Writes and reads of expireTime share this object's lock, so toMap sees the expiry
            // once it is set.
            synchronized (this) {
                this.expireTime = expireTime;
            }

        }

        @Override
        public Map<String, Object> toMap() {
            synchronized (this) {
                // Returns the data strictly before expiry and null from expireTime on, e.g.
                // expireTime 1000 gives the map at 999 and null at 1000.
                if (System.currentTimeMillis() - expireTime < 0) {
                    return dataMap;
                } else {
                    return null;
                }
            }
        }
    }
}
