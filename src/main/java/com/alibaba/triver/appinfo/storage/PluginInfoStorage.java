/*
 * Caches plugin info and plugin subscriptions in memory and in the cached_plugin_info and
 * cached_plugin_subscription tables, through the TriverDBProxy obtained from RVProxy. Plugin
 * lookups try a 10-entry LRU cache keyed by pluginId, then read every stored row for the plugin
 * and keep the one with the highest version. Subscriptions live in a static map from pluginId to
 * the set of subscribing appIds, filled lazily from the database and written through on add and
 * delete. All public methods are synchronized on the singleton, and SQL is assembled as text with
 * values quoted through escapeSql.
 */
package com.alibaba.triver.appinfo.storage;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.RVResourceUtils;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginInfoStorage {
    private static final String TAG = "PluginInfoCenter";

    private static PluginInfoStorage instance;

    /**
     * Holds one entry per pluginId, the row last resolved by a query, so a lookup for a different
     * version goes back to the database.
     */
    private static LruCache<String, PluginInfoDao> ramCache = new LruCache<>(10);

    /**
     * The sets here come from queryPluginSubscriptionSQL or from addSubscription, and add and
     * delete change them in place.
     */
    private static Map<String, Set<String>> subscriptions = new HashMap<>();

    private PluginInfoStorage() {
    }

    public static synchronized PluginInfoStorage getInstance() {
        if (instance == null) {
            instance = new PluginInfoStorage();
        }
        return instance;
    }

    // doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public synchronized PluginInfoDao queryPluginInfo(String pluginId, String version) {
        try {
            boolean checkVersion = !TextUtils.isEmpty(version) && !"*".equals(version);
            // first from RAM cache
            PluginInfoDao ramDao = ramCache.get(pluginId);
            // Unlike the app store, a memory hit hands out the cached object itself, not a copy.
            if (ramDao != null && (!checkVersion || (version.equals(ramDao.version)))) {
                RVLogger.d(TAG, pluginId + " hit RAMCache");
                return ramDao;
            }
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return null;
            }
            // Rows arrive newest first (highest id), so among rows with equal versions the scan
            // below keeps the most recently inserted one.
            String sql = checkVersion ?
                    "SELECT * FROM cached_plugin_info WHERE pluginId='" + escapeSql(pluginId) + "' AND version='" + escapeSql(version) + "'" + " ORDER BY id DESC" :
                    "SELECT * FROM cached_plugin_info WHERE pluginId='" + escapeSql(pluginId) + "'" + " ORDER BY id DESC";
            List<PluginInfoDao> pluginInfoDaos = triverDBProxy.queryPluginSQL(sql);
            // If the query returns null, the memory entry from the miss above stays the candidate.
            PluginInfoDao firstCloudDao = ramDao;
            // 先比较版本号，取最高版本插件
            if (pluginInfoDaos != null) {
                // 即使size==1，也需要验证版本号
                if (pluginInfoDaos.size() == 1) {
                    firstCloudDao = pluginInfoDaos.get(0);
                } else {
                    // Reached for zero rows or for several; with zero rows the candidate stays
                    // null and the method returns null.
                    firstCloudDao = null;
                    for (PluginInfoDao entity : pluginInfoDaos) {
                        if (firstCloudDao == null) {
                            firstCloudDao = entity;
                        } else {
                            // Only a version that RVResourceUtils.compareVersion ranks strictly
                            // higher replaces the candidate, so on a tie the earlier, higher-id
                            // row is kept.
                            if (RVResourceUtils.compareVersion(entity.version, firstCloudDao.version) > 0) {
                                firstCloudDao = entity;
                            }
                        }
                    }
                }
            }
            if (firstCloudDao != null) {
                // 放到ram中缓存
                ramCache.put(pluginId, firstCloudDao);
                if (checkVersion && !version.equals(firstCloudDao.version)) {
                    RVLogger.d(TAG, pluginId + " don't hit DBCache, version is different!");
                    return null;
                }
                RVLogger.d(TAG, pluginId + " hit DBCache");
                return firstCloudDao;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "selectInfoById error", e);
        }
        return null;
    }

    public synchronized void deleteByIdAndVersion(String pluginId, String version) {
        // The memory entry is dropped whatever version it holds, so any remaining version of the
        // plugin must be reloaded from the database.
        ramCache.remove(pluginId);
        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            String sql = "DELETE FROM cached_plugin_info WHERE pluginId='" + escapeSql(pluginId) + "' AND version='" + escapeSql(version) + "'";
            triverDBProxy.execSQL(sql);
        } catch (Exception e) {
            RVLogger.e(TAG, "deleteByIdAndVersion error", e);
        }
    }

    public synchronized void deleteById(String pluginId) {
        ramCache.remove(pluginId);
        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            String sql = "DELETE FROM cached_plugin_info WHERE pluginId='" + escapeSql(pluginId) + "'";
            triverDBProxy.execSQL(sql);
        } catch (Exception e) {
            RVLogger.e(TAG, "deleteById error", e);
        }

    }

    /**
     * Memory state is cleared even when the database is not ready; after that both tables are
     * emptied.
     */
    public synchronized void clearAll() {
        if (ramCache != null) {
            ramCache.evictAll();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            String sql = "DELETE FROM cached_plugin_info";
            triverDBProxy.execSQL(sql);
            String sql2 = "DELETE FROM cached_plugin_subscription";
            triverDBProxy.execSQL(sql2);
        } catch (Exception e) {
            RVLogger.e(TAG, "deleteById error", e);
        }

    }

    /**
     * Once the database is ready, the existing rows for the plugin are read and the new row is
     * then written through insertOrUpdateInternal.
     */
    public synchronized void insertOrUpdateInfo(PluginInfoDao pluginInfoEntity) {

        try {
            TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
            if (!triverDBProxy.isReady()) {
                return;
            }
            List<PluginInfoDao> pluginInfoDaos = triverDBProxy.queryPluginSQL("SELECT * FROM cached_plugin_info WHERE pluginId='" + escapeSql(pluginInfoEntity.pluginId) + "'");
            if (pluginInfoDaos.size() >= 3) {
                PluginInfoDao oldestPluginInfoDao = null;
                for (PluginInfoDao entity : pluginInfoDaos) {
                    if (oldestPluginInfoDao == null) {
                        oldestPluginInfoDao = entity;
                    } else {
                        if (RVResourceUtils.compareVersion(oldestPluginInfoDao.version, entity.version) > 0) {
                            oldestPluginInfoDao = entity;
                        }
                    }
                }
            }

            insertOrUpdateInternal(pluginInfoEntity);
        } catch (Exception e) {

            RVLogger.e(TAG, "insertOrUpdateInfo error", e);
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
            // The current time in milliseconds minus cacheDays, so cacheDays acts as a span of
            // milliseconds.
            long dinaAgo = System.currentTimeMillis() - cacheDays;
            // Old plugin rows survive when their pluginId is reserved, but old subscription rows
            // are deleted by age alone; neither memory structure is touched.
            triverDBProxy.execSQL("DELETE FROM cached_plugin_info WHERE lastRequestTimeStamp < " + dinaAgo
                    + " AND pluginId NOT IN (" + idStr.toString() + ")");
            triverDBProxy.execSQL("DELETE FROM cached_plugin_subscription WHERE lastRequestTimeStamp < " + dinaAgo);
        } catch (Exception e) {
            RVLogger.e(TAG, "clearUnusedExcept error", e);
        }
    }


    private void insertOrUpdateInternal(PluginInfoDao pluginInfoEntity) {
        PluginInfoDao ramplugin = ramCache.get(pluginInfoEntity.pluginId);
        // Only a plugin already in memory is replaced there; other plugins are cached by their
        // next query.
        if (ramplugin != null) {
            ramCache.put(pluginInfoEntity.pluginId, pluginInfoEntity);
        }
        // pluginInfo is stored as escaped fastjson text, and a null version, type or extra becomes
        // an empty string so each literal stays well formed.
        String pluginInfoStr = "'" + escapeSql(JSON.toJSONString(pluginInfoEntity.pluginInfo)) + "'";
        String version = pluginInfoEntity.version == null ? "" : pluginInfoEntity.version;
        String type = pluginInfoEntity.type == null ? "" : pluginInfoEntity.type;
        String extra = pluginInfoEntity.extra == null ? "" : pluginInfoEntity.extra;
        // The table's only key is the autoincrement id, which is not supplied, so under SQLite
        // REPLACE rules this adds a row instead of replacing one. Several versions of a plugin can
        // therefore coexist, which is why queryPluginInfo picks the highest.
        String sql = "REPLACE INTO cached_plugin_info(pluginId, lastUsedTimeStamp, lastRequestTimeStamp, version, " +
                "pluginInfo, type, extra) VALUES(" + "'" + escapeSql(pluginInfoEntity.pluginId) + "', " +
                pluginInfoEntity.lastUsedTimeStamp + ", " + pluginInfoEntity.lastRequestTimeStamp + ", '" + escapeSql(version) + "', " + pluginInfoStr + ", '" + escapeSql(type) + "', '" + escapeSql(extra) + "'" + ")";
        RVProxy.get(TriverDBProxy.class).execSQL(sql);
    }

    /**
     * Checks the in-memory set first. On a miss it reloads all subscribers of the plugin from the
     * database and, when any exist, replaces the cached set with them. Database errors are not
     * caught here.
     */
    public synchronized boolean hasSubscription(String pluginId, String appId) {
        Set<String> subscribers = subscriptions.get(pluginId);
        if (subscribers != null && subscribers.contains(appId)) {
            return true;
        }

        TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
        if (!triverDBProxy.isReady()) {
            return false;
        }
        String sql = "SELECT * FROM cached_plugin_subscription WHERE pluginId='" + escapeSql(pluginId) + "'";
        Set<String> newSubscrbers = triverDBProxy.queryPluginSubscriptionSQL(sql);
        if (newSubscrbers != null && !newSubscrbers.isEmpty()) {
            subscriptions.put(pluginId, newSubscrbers);
            if (newSubscrbers.contains(appId)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // 没有提供appId时，会删除pluginId的所有订阅
    public synchronized boolean deleteSubscription(String pluginId, String appId) {
        if (TextUtils.isEmpty(pluginId)) {
            return false;
        }
        // 先删除cache
        Set<String> subscribers = subscriptions.get(pluginId);
        // With an appId only that subscriber leaves the set; otherwise the plugin's whole entry
        // goes. This happens even if the database is not ready.
        if (subscribers != null) {
            if (!TextUtils.isEmpty(appId)) {
                subscribers.remove(appId);
            } else {
                subscriptions.remove(pluginId);
            }
        }
        // 再删除db
        TriverDBProxy triverDBProxy = RVProxy.get(TriverDBProxy.class);
        if (triverDBProxy.isReady()) {
            String sql = "DELETE FROM cached_plugin_subscription WHERE pluginId='" + escapeSql(pluginId) + "'";
            if (!TextUtils.isEmpty(appId)) {
                sql += " And appId='" + escapeSql(appId) + "'";
            }
            // Returns the proxy's result for the delete; false when pluginId is empty or the
            // database is not ready.
            return RVProxy.get(TriverDBProxy.class).execSQL(sql);
        }
        return false;
    }

    /**
     * The memory set is updated unconditionally. The row is written only when the database is
     * ready, stamped with the current time so that clearUnusedExcept can age it out, with extra
     * stored as an empty string.
     */
    public synchronized void addSubscription(String pluginId, String appId) {

        Set<String> subscribers = subscriptions.get(pluginId);
        if (subscribers == null) {
            subscribers = new HashSet<>();
        }
        subscribers.add(appId);
        subscriptions.put(pluginId, subscribers);

        if (RVProxy.get(TriverDBProxy.class).isReady()) {
            String sql = "REPLACE INTO cached_plugin_subscription(pluginId, appId, lastRequestTimeStamp, " +
                    "extra) VALUES(" + "'" + escapeSql(pluginId) + "', '" + escapeSql(appId) + "'," + System.currentTimeMillis()
                    + ",'')";
            RVProxy.get(TriverDBProxy.class).execSQL(sql);
        }
    }
}
