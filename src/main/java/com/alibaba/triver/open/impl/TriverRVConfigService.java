/*
 * Serves the RVConfigService lookups from the "ariver_common_config" group of IConfigProxy. Every
 * lookup fetches the whole group again; nothing is cached here, so the process-cache variants
 * behave like plain reads. A missing group or key gives the default or null.
 */
package com.alibaba.triver.open.impl;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Map;

/**
 * A simple RVConfigService backed by the "ariver_common_config" config group.
 */
public class TriverRVConfigService implements RVConfigService {

    private static final String TAG = "TriverRVConfigService";

    @Override
    public String getConfigWithProcessCache(String key, String def) {
        // A missing key or an empty value both fall back to def; unlike getConfig, nothing is
        // logged.
        String value = def;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (config != null) {
            String v = config.get(key);
            if (!TextUtils.isEmpty(v)) {
                value = v;
            }
        }
        return value;
    }

    @Override
    public String getConfig(String key, String def) {
        String value = def;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (config != null) {
            String v = config.get(key);
            RVLogger.e(TAG, key + ":" + v);
            if (!TextUtils.isEmpty(v)) {
                value = v;
            }
        }
        return value;
    }

    @Override
    public String getConfig(String key, String def, OnConfigChangeListener onConfigChangeListener) {
        // The listener is not stored or called here; callers get only the value current at this
        // moment.
        String value = def;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (config != null) {
            String v = config.get(key);
            RVLogger.e(TAG, key + ":" + v);
            if (!TextUtils.isEmpty(v)) {
                value = v;
            }
        }

        return value;
    }

    @Override
    public boolean getConfigBoolean(String key, boolean def) {
        boolean value = def;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (config != null) {
            String v = config.get(key);
            RVLogger.e(TAG, key + ":" + v);
            // "true" must match exactly, while "yes" matches in any case; e.g. "Yes" gives true,
            // "TRUE" gives false. An empty string also gives false, and only a missing key keeps
            // def.
            if ( v != null) {
                value = ("true".equals(v) || "yes".equals(v.toLowerCase()) ? true : false);
            }
        }
        return value;
    }

    @Override
    public JSONObject getConfigJSONObject(String key) {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        JSONObject jsonObject = null;
        if (config != null) {
            String jsonStr = config.get(key);
            RVLogger.e(TAG, key + ":" + jsonStr);
            // Malformed JSON is logged and gives null, the same result as a missing key.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    jsonObject = JSONObject.parseObject(jsonStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "getConfigJSONObject json parse error", e);
                }
            }
        }
        return jsonObject;
    }

    @Override
    public JSONArray getConfigJSONArray(String key) {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        JSONArray jsonArray = null;
        if (config != null) {
            String jsonStr = config.get(key);
            RVLogger.e(TAG, key + ":" + jsonStr);
            // Empty or malformed values give null rather than an empty array.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    jsonArray = JSONArray.parseArray(jsonStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "getConfigJSONArray json parse error", e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes nothing, so values passed here never show up in later reads.
     */
    @Override
    public void putConfigCache(String key, String value) {
    }

    @Override
    public void clearProcessCache() {

    }
}
