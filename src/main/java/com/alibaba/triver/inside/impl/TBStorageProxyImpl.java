/*
 * Stores values encrypted by the Security Guard encrypt component in a multi-process
 * SharedPreferences file, with an in-memory map as a fallback read source. Reads try preferences
 * first. On a miss, unless a config switch turns it off, they pull the value from the older
 * dynamic data store, move it into preferences and delete it from the store. reload, called from
 * the constructor, opens the preferences and clears the map, and the name argument is ignored
 * throughout.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IReloadable;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TBStorageProxyImpl implements KVStorageProxy, IReloadable {
    private static final String LOG_TAG = "SecurityStoreImpl";
    private static final String SP_NAME = "tbSecStorageSP";

    /**
     * Receives every value passed to putString, even when the encrypted write failed, and is read
     * only when readValue returns null.
     */
    private Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Null when no application context was available at reload; every method that uses it checks
     * for null first.
     */
    private SharedPreferences prefs;

    public TBStorageProxyImpl() {
        reload();
    }

    @Override
    public void putString(String name, String key, String value) {
        // Preferences are written first, and the cache entry is set regardless, so getString still
        // returns the value within this process when encryption was unavailable.
        writeValue(key, value);
        cache.put(key, value);
    }

    @Override
    public String getString(String name, String key) {
        String v = readValue(key);
        // A value found in preferences, or migrated from the old store, takes priority over the
        // cached copy.
        return v != null ? v : cache.get(key);
    }

    @Override
    public void remove(String name, String key) {
        removeValue(key);
    }

    @Override
    public void clear(String name) {
        // deleteSharedPreferences exists only from API 24; on older devices only the in-memory
        // cache is cleared and the file stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            if (appContext != null) {
                appContext.deleteSharedPreferences(SP_NAME);
            }
        }
        cache.clear();
    }

    private String readValue(String key) {
        try {
            if (prefs == null) {
                RVLogger.w(LOG_TAG, "sharepreference is null");
                return null;
            }

            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (sgMgr == null) {
                RVLogger.w(LOG_TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return null;
            }
            IDynamicDataEncryptComponent ddpComp = sgMgr.getDynamicDataEncryptComp();
            if(ddpComp == null) {
                RVLogger.w(LOG_TAG, "ddpComp is null");
                return null;
            }
            // The empty default means a missing key and a stored empty string both fall through to
            // the migration path.
            String encrypted = prefs.getString(key, "");
            if (!TextUtils.isEmpty(encrypted)) {
                return ddpComp.dynamicDecryptDDp(encrypted);
            }
            // A config value of exactly "true" stops the fallback to the old store, so values not
            // yet migrated read as null.
            String closed = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "kvStoreDowngradeClose", "");
            if ("true".equals(closed)) {
                RVLogger.w(LOG_TAG, "close downgrade is null");
                return null;
            }
            IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
            if (ddsComp == null) {
                RVLogger.w(LOG_TAG, "ddsComp is null");
                return null;
            }
            String securityStr;
            try {
                // If the retry with the legacy key also throws, the outer catch logs it and the
                // method returns null.
                securityStr = ddsComp.getStringDDpEx(key, 0);
            } catch (SecException e) {
                // 读取失败时改用旧格式的key重试
                securityStr = ddsComp.getStringDDpEx(toLegacyKey(key), 0);
            }
            if (!TextUtils.isEmpty(securityStr)) {
                // The JSON-decoded value is re-encrypted into preferences and the store entry
                // deleted, so later reads take the first branch.
                String v = JSONObject.parseObject(securityStr, String.class);
                prefs.edit().putString(key, ddpComp.dynamicEncryptDDp(v)).apply();
                ddsComp.removeStringDDpEx(key, 0);
                return v;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return null;
    }

    private void writeValue(String key, String value) {
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (sgMgr == null) {
                RVLogger.w(LOG_TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return;
            }
            IDynamicDataEncryptComponent ddpComp = sgMgr.getDynamicDataEncryptComp();
            if(ddpComp == null) {
                RVLogger.w(LOG_TAG, "ddpComp is null");
                return;
            }

            if (prefs == null) {
                RVLogger.w(LOG_TAG, "sharepreference is null");
                return;
            }
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so a later readValue in this process sees the new value.
            prefs.edit().putString(key, ddpComp.dynamicEncryptDDp(value)).apply();
        } catch (Exception e) {
            RVLogger.e("CacheUtils", "put security cache exception", e);
        }
    }

    private void removeValue(String key) {
        // Preferences are cleared even when Security Guard is unavailable. Both the current and
        // the legacy key are then removed from the old store, so no fallback read can bring the
        // value back.
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            IDynamicDataStoreComponent ddsComp = sgMgr != null ? sgMgr.getDynamicDataStoreComp() : null;
            if (ddsComp != null) {
                ddsComp.removeStringDDpEx(key, 0);
                ddsComp.removeStringDDpEx(toLegacyKey(key), 0);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        // The cache entry is dropped last, whatever failed earlier, because getString would
        // otherwise still return it.
        cache.remove(key);
    }

    @Override
    public void reload() {
        Context appContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (appContext != null) {
            // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed
            // it.
            prefs = appContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        }
        // Clearing the cache means values put before a reload no longer serve as a fallback.
        cache.clear();
    }

    /**
     * Builds the older key layout from the first two underscore-separated segments. For example,
     * "abc_123_x" becomes "abc_appid_123_key_abc_123_x", while a key with no underscore is
     * returned unchanged.
     */
    private String toLegacyKey(String key) {
        String[] segs = key.split("_");
        if (segs.length >= 2) {
            return segs[0] + "_appid_" + segs[1] + "_key_" + key;
        }
        return key;
    }
}
