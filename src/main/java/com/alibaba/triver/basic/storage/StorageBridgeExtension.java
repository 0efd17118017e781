/*
 * Gives mini-app pages key-value storage through bridge calls, kept in Android SharedPreferences
 * files. Each per-app call runs resolveStorageName and passes the result to openPreferences, which
 * opens the file "rv_local_storage_" + name. Set, get, remove, clear and info calls made with the
 * same app and plugin domain therefore all reach one file. The shared-data calls use the fixed
 * name "global" instead, so any app running on the same application context can read those values.
 * All handlers run on the IO executor and write with commit(), which blocks until the write is
 * done.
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
import com.alibaba.ariver.remotedebug.storage.StorageReporter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StorageBridgeExtension implements BridgeExtension {

    /**
     * Sent with error code 11 when the file cannot be opened, when a value is missing or of an
     * unsupported type, and when a get or remove call has an empty key.
     */
    private static final String notFoundMessage = "未找到该数据";
    private static final String keyEmptyMessage = "Key不能为空";
    /**
     * Five MiB in bytes (5242880). getStorageInfo reports it as limitSize 5120 (KB). Writes here
     * never check it.
     */
    private static final long storageLimit = 5 * 1024 * 1024;

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setTinyLocalStorage(@BindingNode(Page.class) Page page,
                                    @BindingParam(name = "key") String key,
                                    @BindingParam(name = "data") Object value,
                                    @BindingCallback BridgeCallback callback,
                                    @BindingParam("__appxDomain") String fromPlugin) {
        // The application context opens the file, so stored data does not depend on this page
        // staying alive.
        SharedPreferences sharedPreferences = openPreferences(page.getApp().getAppContext().getContext().getApplicationContext(),
                resolveStorageName(fromPlugin, page.getApp()));

        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, keyEmptyMessage));
            return;
        }

        // Only String and JSONObject values are stored. Any other type, such as a number or an
        // array, leaves data null and ends in the error below, so it is not converted.
        String data = null;
        if (value instanceof String) {
            data = (String) value;
        } else if (value instanceof JSONObject) {
            data = ((JSONObject) value).toJSONString();
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        // commit() runs before the debug report so that getAll() already contains the new value.
        sharedPreferences.edit().putString(key, data).commit();
        if (CommonUtils.isMiniAppDebug(page.getApp())) {
            // When the app runs as a debug mini-app, a full snapshot of the store goes to the
            // remote-debug reporter after every write.
            StorageReporter.report(page, sharedPreferences.getAll());
        }
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorage(@BindingNode(Page.class) Page page,
                                    @BindingParam(name = "key") String key,
                                    @BindingCallback BridgeCallback callback,
                                    @BindingParam("__appxDomain") String fromPlugin) {
        JSONObject res = new JSONObject();

        SharedPreferences sharedPreferences = openPreferences(page.getApp().getAppContext().getContext().getApplicationContext(),
                resolveStorageName(fromPlugin, page.getApp()));

        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
        } else {
            // A key that is absent is answered with success as {"data": ""}, which looks the same
            // as a key stored with an empty value.
            if (sharedPreferences.contains(key)) {
                res.put("data", sharedPreferences.getString(key, ""));
                callback.sendJSONResponse(res);
            } else {
                res.put("data", "");
                callback.sendJSONResponse(res);
            }
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removeTinyLocalStorage(@BindingNode(App.class) App app,
                                       @BindingParam(name = "key") String key,
                                       @BindingCallback BridgeCallback callback,
                                       @BindingParam("__appxDomain") String fromPlugin) {
        SharedPreferences sharedPreferences = openPreferences(app.getAppContext().getContext().getApplicationContext(),
                resolveStorageName(fromPlugin, app));

        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
        } else {
            // Removing a key that is absent still counts as success.
            sharedPreferences.edit().remove(key).commit();
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearTinyLocalStorage(@BindingNode(App.class) App app,
                                      @BindingCallback BridgeCallback callback,
                                      @BindingParam("__appxDomain") String fromPlugin) {
        SharedPreferences sharedPreferences = openPreferences(app.getAppContext().getContext().getApplicationContext(),
                resolveStorageName(fromPlugin, app));

        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        // Empties only the file chosen by resolveStorageName. Other apps' files, plugin files and
        // "global" stay as they are.
        sharedPreferences.edit().clear().commit();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorageInfo(@BindingNode(App.class) App app,
                                        @BindingCallback BridgeCallback callback,
                                        @BindingParam("__appxDomain") String fromPlugin) {
        JSONObject res = getStorageInfo(app.getAppContext().getContext().getApplicationContext(),
                resolveStorageName(fromPlugin, app));
        // A null result only comes from openPreferences getting a null context.
        if (res != null)
            callback.sendJSONResponse(res);
        else
            callback.sendBridgeResponse(new BridgeResponse.Error(1, "get sharedPreferences info error."));

    }

    private static SharedPreferences openPreferences(Context context, String appId) {
        // Returns null only when context is null. For example, appId "123" opens
        // "rv_local_storage_123".
        return context == null ? null : context.getSharedPreferences("rv_local_storage_" + appId, Context.MODE_PRIVATE);
    }

    private static JSONObject getStorageInfo(Context context, String appId) {
        SharedPreferences sharedPreferences = openPreferences(context, appId);
        if (sharedPreferences != null) {
            JSONObject res = new JSONObject();
            Map<String, ?> all = sharedPreferences.getAll();
            // Size is the sum of the UTF-8 bytes of each key and its value. For example, key "a"
            // with value "abc" adds 4 bytes, which is reported as currentSize 4 / 1024.0 =
            // 0.00390625 KB.
            double total = 0;
            for (Map.Entry<String, ?> kv : all.entrySet()) {
                int length = 0;
                try {
                    // The cast expects String values, since every put in this class is putString.
                    // The value's bytes are added before the key's, so if encoding fails, only
                    // what was already measured is counted.
                    length += ((String) kv.getValue()).getBytes("utf-8").length;
                    length += kv.getKey().getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
                total += length;
            }
            res.put("keys", all.keySet());
            res.put("currentSize", total / 1024.0);
            res.put("limitSize", storageLimit / 1024);
            return res;
        }
        return null;
    }

    private String resolveStorageName(String fromPlugin, App app) {
        // When the remote switch turns isolation off, a plugin's calls use the host app's file.
        if (!TROrangeController.enablePluginAppStorageIsolation()) {
            return app.getAppId();
        }
        // A plugin caller gets its own file. For example, app "123" called from plugin domain "p"
        // uses "123_plugin_p". Other callers use the app id alone.
        return TRiverUtils.isPluginInvokeThisApi(fromPlugin) ? app.getAppId() + "_plugin_" + fromPlugin : app.getAppId();
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setSharedData(@BindingNode(Page.class) Page page,
                              @BindingParam(name = "data") JSONObject params,
                              @BindingCallback BridgeCallback callback) {
        // The fixed name "global" makes this one file shared by every app on this context, with no
        // per-app or per-plugin split.
        SharedPreferences sharedPreferences = openPreferences(page.getApp().getAppContext().getContext().getApplicationContext(), "global");
        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        // Each entry is committed on its own. If a later entry has an empty value, the entries
        // before it stay written even though the caller gets an error.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey().toString();
            // toString turns values that are not strings into their text form; for example, the
            // number 5 is stored as "5".
            String value = entry.getValue().toString();

            if (TextUtils.isEmpty(key)) {
                callback.sendBridgeResponse(new BridgeResponse.Error(2, keyEmptyMessage));
                return;
            }
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
                return;
            }

            sharedPreferences.edit().putString(key, value).commit();
        }
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getSharedData(@BindingNode(Page.class) Page page,
                              @BindingParam(name = "keys") JSONArray keys,
                              @BindingCallback BridgeCallback callback) {
        // The result always has the shape {"data": {...}}, so an empty keys array returns {"data":
        // {}}.
        JSONObject res = new JSONObject();
        JSONObject data = new JSONObject();
        res.put("data", data);
        SharedPreferences sharedPreferences = openPreferences(page.getApp().getAppContext().getContext().getApplicationContext(),
                "global");

        if (sharedPreferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, notFoundMessage));
            return;
        }

        // Empty or absent keys are skipped without error. For example, keys ["a", "x"] with only
        // "a" stored returns {"data": {"a": value}}.
        for (int i = 0; i < keys.size(); ++i) {
            String key = keys.getString(i);
            if (!TextUtils.isEmpty(key) && sharedPreferences.contains(key)) {
                data.put(key, sharedPreferences.getString(key, ""));
            }
        }

        callback.sendJSONResponse(res);
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        // No Permission object is given for these actions.
        return null;
    }

}
