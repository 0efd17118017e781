/*
 * Caches app info records in two tiers: a shared LRU map in memory and the cached_app_info2 table,
 * reached through the TriverDBProxy obtained from RVProxy. Reads try memory first and fall back to
 * SQL assembled as text, with values passed through escapeSql. Writes refresh memory only for apps
 * already cached, then go to the database. Every public method is synchronized on the singleton,
 * and database steps are skipped whenever the proxy reports it is not ready.
 */
package com.alibaba.triver.appinfo.storage;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfig;
import com.alibaba.triver.appinfo.core.AcceleratorConfig;
import com.alibaba.triver.kit.api.utils.SPUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoStorage {

    private static final String TAG = "AppInfoCenter";

    private static AppInfoStorage instance;

    /**
     * Static and keyed by appId; with default LruCache sizing each entry counts as one, so caching
     * an eleventh distinct app evicts the least recently used one.
     */
    private static LruCache<String, AppInfoDao> appCache = new LruCache<>(10);

    private AcceleratorConfig acceleratorConfig;

    private AppInfoStorage() {
    }

    public static synchronized AppInfoStorage getInstance() {
        if (instance == null) {
            instance = new AppInfoStorage();
        }
        return instance;
    }

    // doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, which SQLite reads back as the original text inside '...'.
        return value == null ? null : value.replace("'", "''");
    }

    public synchronized AppInfoDao queryAppInfo(String appId, String version) {
        try {
            // A null, empty or "*" version accepts any stored version; any other value must equal
            // the stored version exactly, so asking for 1.0 does not match a row holding 1.0.0.
            boolean checkVersion = !TextUtils.isEmpty(version) && !"*".equals(version);
            // first from RAM cache
            AppInfoDao ramDao = appCache.get(appId);
            if (ramDao != null && (checkVersion == false || (checkVersion == true && version.equals(ramDao.version)))) {
                // hand out a copy of the cached entry unless configured to reuse it
                return AppInfoConfig.shouldReuseCachedAppInfo() ? ramDao : JSON.parseObject(JSONObject.toJSONString(ramDao), AppInfoDao.class);
            }
            // Reached on a memory miss or a version mismatch; if the database is not ready the
            // method returns null rather than a mismatched cached entry.
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return null;
            }
            String sql = checkVersion ?
                    "SELECT * FROM cached_app_info2 WHERE appId='" + escapeSql(appId) + "' AND version='" + escapeSql(version) + "'" :
                    "SELECT * FROM cached_app_info2 WHERE appId='" + escapeSql(appId) + "'";
            // The result is read by appId; a null map keeps the memory entry from above as the
            // candidate, while a map lacking appId makes the candidate null and the method returns
            // null.
            Map<String, AppInfoDao> appInfoEntityHashMap = triverDBProxy.querySQL(sql);
            AppInfoDao firstCloudDao = ramDao;
            if (appInfoEntityHashMap != null) {
                firstCloudDao = appInfoEntityHashMap.get(appId);
            }
            // The database row is cached as is, without the copy made on the memory path, so the
            // caller shares it with the cache; a mismatched candidate is also re-cached before the
            // check below rejects it.
            if (firstCloudDao != null) {
                // 放到ram中缓存
                appCache.put(appId, firstCloudDao);
                // 再确认一次版本号
                if (checkVersion && !version.equals(firstCloudDao.version)) {
                    RVLogger.d(TAG, appId + " don't hit DBCache, version is different!");
                    return null;
                }
                return firstCloudDao;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "selectInfoById error", e);
        }
        return null;
    }

    /**
     * Reads every row straight from the database, keyed by appId, bypassing the memory cache; null
     * when the database is not ready or the query throws.
     */
    public synchronized Map<String, AppInfoDao> queryAll() {
        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return null;
            }
            String sql = "SELECT * FROM cached_app_info2";
            return triverDBProxy.querySQL(sql);
        } catch (Exception e) {
            RVLogger.e(TAG, "selectAll error", e);
        }
        return null;
    }

    /**
     * Each id goes through deleteById, which catches its own errors; the outer catch covers
     * failures of the set itself, such as a null set.
     */
    public synchronized void deleteByIds(Set<String> appIds) {
        try {
            for (String appId : appIds) {
                deleteById(appId);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "deleteByIds error", e);
        }
    }

    public synchronized void deleteById(String appId) {
        // The memory entry is dropped first, so it goes even when the database is not ready.
        appCache.remove(appId);
        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            String sql = "DELETE FROM cached_app_info2 WHERE appId='" + escapeSql(appId) + "'";
            triverDBProxy.execSQL(sql);
        } catch (Exception e) {
            RVLogger.e(TAG, "deleteById error", e);
        }
    }

    public synchronized void insertOrUpdateInfo(AppInfoDao appInfoEntity) {
        try {
            if (RVProxy.get(TriverDBProxy.class).isReady()) {
                insertOrUpdateInternal(appInfoEntity);
            }
        } catch (Exception e) {

            RVLogger.e(TAG, "insertOrUpdateInfo error", e);
        }
    }

    /**
     * Readiness is checked once for the whole list; an exception on one entry stops the remaining
     * entries from being written.
     */
    public synchronized void insertOrUpdateInfos(List<AppInfoDao> appInfoEntities) {
        try {
            if (RVProxy.get(TriverDBProxy.class).isReady()) {
                for (AppInfoDao entity : appInfoEntities) {
                    insertOrUpdateInternal(entity);
                }
            }
        } catch (Exception e) {

            RVLogger.e(TAG, "insertOrUpdateInfos error", e);
        }
    }

    public synchronized void clearUnusedExcept(long cacheDays, List<String> preReserveIds) {

        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            StringBuilder idStr = new StringBuilder();
            if (preReserveIds != null) {
                Iterator iterator = preReserveIds.iterator();
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    idStr.append("'").append(escapeSql(id)).append("'");
                    if (iterator.hasNext()) {
                        idStr.append(",");
                    }
                }
            }
            // The cutoff is the current time in milliseconds minus cacheDays, so cacheDays acts as
            // a millisecond span: 604800000 removes rows last requested more than seven days ago,
            // unless their appId is in the quoted list 'a','b'. The memory cache is left as it is.
            triverDBProxy.execSQL("DELETE FROM cached_app_info2 WHERE lastRequestTimeStamp < " + (System.currentTimeMillis() - cacheDays)
                    + " AND appId NOT IN (" + idStr.toString() + ")");
        } catch (Exception e) {
            RVLogger.e(TAG, "clearUnusedExcept error", e);
        }
    }

    /**
     * Returns the config set by saveConfig, otherwise parses the JSON saved under
     * accelerator_config on every call, since the parsed value is not kept in the field; null when
     * nothing is saved or parsing fails.
     */
    public synchronized AcceleratorConfig getConfig() {
        if (acceleratorConfig != null) {
            return acceleratorConfig;
        }
        try {
            String config = SPUtils.readString("accelerator_config", null);
            if (!TextUtils.isEmpty(config)) {

                return JSONObject.parseObject(config, AcceleratorConfig.class);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getConfig errorr", e);
        }
        return null;
    }

    public synchronized void saveConfig(AcceleratorConfig config) {
        this.acceleratorConfig = config;
        try {
            String json = JSONObject.toJSONString(config);
            SPUtils.writeString("accelerator_config", json);
        } catch (Exception e) {
            RVLogger.e(TAG, "saveConfig error", e);
        }
    }

    public synchronized void clearAllExcept(List<String> preReserveIds) {
        try {
            if (appCache != null) {
                // The whole memory cache is emptied, reserved ids included; their rows survive in
                // the database and are reloaded by the next query.
                appCache.evictAll();
            }
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            StringBuilder idStr = new StringBuilder();
            if (preReserveIds != null) {
                Iterator iterator = preReserveIds.iterator();
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    idStr.append("'").append(escapeSql(id)).append("'");
                    if (iterator.hasNext()) {
                        idStr.append(",");
                    }
                }
            }
            // With reserved ids a and b this keeps only the rows for 'a' and 'b', whatever their
            // age.
            triverDBProxy.execSQL("DELETE FROM cached_app_info2 WHERE appId NOT IN (" + idStr.toString() + ")");
        } catch (Exception e) {
            RVLogger.e(TAG, "clearUnusedExcept error", e);
        }
    }

    private void insertOrUpdateInternal(AppInfoDao appInfoEntity) {
        // Only an app already in memory is replaced there; new apps enter the cache only through
        // queryAppInfo. The proxy's insertOrUpdate writes the row itself.
        AppInfoDao ramDao = appCache.get(appInfoEntity.appId);
        if (ramDao != null) {
            appCache.put(appInfoEntity.appId, appInfoEntity);
        }
        RVProxy.get(TriverDBProxy.class).insertOrUpdate(appInfoEntity);
    }
}
