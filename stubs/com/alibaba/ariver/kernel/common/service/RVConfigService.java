// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the kernel's remote configuration.
package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface RVConfigService extends Proxiable {

    /** Told when a watched configuration value changes. */
    interface OnConfigChangeListener {
        void onChange(String value);
    }

    String getConfigWithProcessCache(String key, String def);

    String getConfig(String key, String def);

    String getConfig(String key, String def, OnConfigChangeListener onConfigChangeListener);

    boolean getConfigBoolean(String key, boolean def);

    JSONObject getConfigJSONObject(String key);

    JSONArray getConfigJSONArray(String key);

    void putConfigCache(String key, String value);

    void clearProcessCache();
}
