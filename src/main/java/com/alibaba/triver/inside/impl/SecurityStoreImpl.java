/*
 * Implements key-value storage over the Security Guard dynamic data store, saving each value as
 * JSON text under its key. The name argument of every public method is ignored, so all names share
 * one key space. getObject, putObject and removeObject each look up the SecurityGuardManager and
 * its store component on every call, and return quietly when either is missing.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;

@Deprecated
public class SecurityStoreImpl implements KVStorageProxy {
    private static final String LOG_TAG = "SecurityStoreImpl";
    @Override
    public void putString(String name, String key, String value) {
        // The value is serialized as JSON, so abc is stored as the quoted string "abc" and
        // getString parses it back.
        putObject(key, value);
    }

    @Override
    public String getString(String name, String key) {
        try {
            // Returns null when the manager, component or stored entry is missing, but "" only
            // when the store throws SecException.
            return (String) getObject(key, String.class);
        } catch (SecException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return "";
    }

    @Override
    public void remove(String name, String key) {
        try {
            removeObject(key);
        } catch (SecException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void clear(String name) {
    }

    private Object getObject(String key, Class<?> clazz) throws SecException {
        SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        if (sgMgr == null) {
            RVLogger.w(LOG_TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            return null;
        }
        IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
        if(ddsComp == null) {
            RVLogger.w(LOG_TAG, "ddsComp is null");
            return null;
        }
        String securityStr = ddsComp.getStringDDpEx(key, 0);
        if (TextUtils.isEmpty(securityStr)) {
            RVLogger.w(LOG_TAG, "securityStr is null");
            return null;
        }
        try {
            // Parse failures, such as stored text that is not valid JSON for clazz, are logged and
            // yield null rather than propagating.
            return JSONObject.parseObject(securityStr, clazz);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
            return null;
        }
    }

    private boolean putObject(String key, Object value) {
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (sgMgr == null) {
                RVLogger.w(LOG_TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return false;
            }
            IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
            if(ddsComp == null) {
                RVLogger.w(LOG_TAG, "ddsComp is null");
                return false;
            }
            // Any existing entry for the key is removed first, then the new JSON text is written
            // with the same flag.
            ddsComp.removeStringDDpEx(key, 0);
            ddsComp.putStringDDpEx(key, JSONObject.toJSONString(value), 0);
            return false;
        } catch (Exception e) {
            RVLogger.e("CacheUtils", "put security cache exception", e);
            return false;
        }
    }

    /**
     * Unlike putObject, this lets SecException from the store reach remove, which logs it; true
     * only means the remove call was issued.
     */
    private boolean removeObject(String key) throws SecException {
        SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        if (sgMgr != null) {
            IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
            if (ddsComp != null) {
                ddsComp.removeStringDDpEx(key, 0);
                return true;
            }
        }
        return false;
    }
}
