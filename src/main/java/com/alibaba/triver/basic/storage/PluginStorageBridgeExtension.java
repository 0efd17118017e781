/*
 * Key-value storage for mini-program plugins, kept in one SharedPreferences file per plugin. The
 * file name is a fixed prefix plus the caller's __appxDomain. Each action first asks
 * checkPluginCaller whether a plugin is calling, then opens that plugin's file through
 * getSpacePreferences, then checks its own inputs. Every reply goes through the callback. Error 2
 * means the caller is not a plugin, or a set was called with an empty key. Error 11 means there is
 * no context, a key is empty, or a value is unusable. Error 1 means the info could not be built.
 * Writes use apply(), so they show up in memory at once and reach disk later. getPluginStorageInfo
 * reports the keys together with the used and limit sizes in KB.
 */
package com.alibaba.triver.basic.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PluginStorageBridgeExtension implements BridgeExtension {


    /**
     * Used only by buildStorageInfo, which reports it as limitSize: 5 * 1024 * 1024 = 5242880
     * bytes, and 5242880 / 1024 gives 5120 KB.
     */
    private static final long STORAGE_LIMIT_BYTES = 5 * 1024 * 1024;

    /**
     * Sent with error code 11 for a missing context, an empty key or an unusable value; it reads
     * "data not found".
     */
    private static final String DATA_NOT_FOUND_MSG = "未找到该数据";
    /**
     * Sent with code 2, only when setPluginStorage gets an empty key; it reads "key cannot be
     * empty".
     */
    private static final String EMPTY_KEY_MSG = "Key不能为空";
    /**
     * Sent with code 2 whenever checkPluginCaller rejects the caller; it reads "non-plugin calls
     * not supported".
     */
    private static final String NOT_PLUGIN_CALL_MSG = "不支持非插件调用";

    /**
     * Stores data under key in the calling plugin's file. Only a String or a JSONObject (stored as
     * its JSON text) is accepted; a number, an array or a boolean leaves valueResult null and is
     * rejected with 11.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setPluginStorage(@BindingNode(Page.class) Page page, @BindingParam(name = "key") String key, @BindingParam(name = "data") Object value,
                           @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String appxDomain) {
        // The application context is used so the preferences file does not depend on the page's
        // lifetime.
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();

        // The plugin check runs before any storage is opened, so non-plugin callers never touch a
        // plugin's file.
        String pluginId = checkPluginCaller(appxDomain);
        if (pluginId == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NOT_PLUGIN_CALL_MSG));
            return;
        }

        SharedPreferences spacePreferences = getSpacePreferences(context, pluginId);
        if (spacePreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        // An empty key gets code 2 here, whereas the get and remove actions answer code 11.
        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, EMPTY_KEY_MSG));
            return;
        }

        String valueResult = null;
        if (value instanceof String) {
            valueResult = (String) value;
        } else if (value instanceof JSONObject) {
            valueResult = ((JSONObject) value).toJSONString();
        }

        // Repeats the key check and also rejects an empty String value; for example, data "" or
        // data 5 both end in error 11.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(valueResult)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        // Overwrites any existing value for the key; apply() writes in the background, so SUCCESS
        // may be sent before the data is on disk.
        spacePreferences.edit().putString(key, valueResult).apply();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Replies with a JSON object whose "data" is the stored string, or "" when the key is absent.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorage(@BindingNode(Page.class) Page page,
                           @BindingParam(name = "key") String key,
                           @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String appxDomain) {
        JSONObject result = new JSONObject();
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        String pluginId = checkPluginCaller(appxDomain);
        if (pluginId == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NOT_PLUGIN_CALL_MSG));
            return;
        }
        SharedPreferences spacePreferences = getSpacePreferences(context, pluginId);
        if (spacePreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            // An empty key here counts as not found (11) rather than invalid (2).
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        // Because setPluginStorage never stores an empty value, "data": "" from this action means
        // the key is absent when all writes come through the set action.
        if (spacePreferences.contains(key)) {
            String value = spacePreferences.getString(key, "");
            result.put("data", value);
            callback.sendJSONResponse(result);
        } else {
            result.put("data", "");
            callback.sendJSONResponse(result);
        }
    }

    /**
     * Binds the App rather than a Page; removing a key that does not exist still returns SUCCESS.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removePluginStorage(@BindingNode(App.class) App app, @BindingParam(name = "key") String key,
                              @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String appxDomain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginId = checkPluginCaller(appxDomain);
        if (pluginId == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NOT_PLUGIN_CALL_MSG));
            return;
        }
        SharedPreferences preferences = getSpacePreferences(context, pluginId);
        if (preferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        preferences.edit().remove(key).apply();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Clears only the calling plugin's file; other plugins' files use other names and are
     * untouched.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearPluginStorage(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String appxDomain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginId = checkPluginCaller(appxDomain);
        if (pluginId == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NOT_PLUGIN_CALL_MSG));
            return;
        }
        SharedPreferences preferences = getSpacePreferences(context, pluginId);
        if (preferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, DATA_NOT_FOUND_MSG));
            return;
        }
        preferences.edit().clear().apply();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Replies with keys, currentSize and limitSize from buildStorageInfo, or error 1 when that
     * returns null.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorageInfo(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String appxDomain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginId = checkPluginCaller(appxDomain);
        if (pluginId == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NOT_PLUGIN_CALL_MSG));
            return;
        }
        JSONObject storageInfo = buildStorageInfo(context, pluginId);
        if (storageInfo != null) {
            callback.sendJSONResponse(storageInfo);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(1, "get sharedPreferences info error."));
        }
    }

    /**
     * One private file per plugin id, so plugins cannot read each other's keys through these
     * actions. Returns null only when context is null.
     */
    private static SharedPreferences getSpacePreferences(Context context, String pluginId) {
        if (context != null) {
            return context.getSharedPreferences("rv_local_storage_plugin_space_" + pluginId, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Sums the UTF-8 byte lengths of every key and value. For example, key "a" with value "中"
     * gives 1 + 3 = 4 bytes, and currentSize = 4 / 1024 ≈ 0.0039 KB.
     */
    private static JSONObject buildStorageInfo(Context context, String pluginId) {
        SharedPreferences preferences = getSpacePreferences(context, pluginId);
        if (preferences != null) {
            JSONObject result = new JSONObject();
            int keySize = 0;
            Map<String, ?> all = preferences.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                try {
                    // The cast assumes every stored value is a String, which holds for entries
                    // written by setPluginStorage.
                    keySize += ((String) entry.getValue()).getBytes("utf-8").length;
                    keySize += entry.getKey().getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
            result.put("keys", all.keySet());
            // Dividing by 1024d keeps the fraction, so small stores report sizes below 1 rather
            // than 0.
            result.put("currentSize", keySize / 1024d);
            result.put("limitSize", STORAGE_LIMIT_BYTES / 1024);
            return result;
        }
        return null;
    }

    /**
     * Returns the domain itself as the plugin id when TRiverUtils reports a plugin call, otherwise
     * null; the caller decides what to do with null.
     */
    private String checkPluginCaller(String appxDomain) {
        boolean pluginInvokeThisApi = TRiverUtils.isPluginInvokeThisApi(appxDomain);
        if (pluginInvokeThisApi) {
            return appxDomain;
        }
        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}
