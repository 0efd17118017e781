/*
 * Stores and reads cached mini-app records in a local SQLite database through AppInfoDbHelper.
 * Every method is synchronized on the instance. Each one opens the database through the helper and
 * closes it in finally, so no connection outlives a call. Writes serialize the app model to JSON,
 * encrypt it when SecurityGuard offers a dynamic encrypt component, and build a REPLACE statement.
 * The app query reverses this: it decrypts and parses each row. The plugin and subscription
 * queries read rows as they are.
 */
package com.alibaba.triver.inside.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoDbHelper;
import com.alibaba.triver.appinfo.storage.PluginInfoDao;
import com.alibaba.triver.appinfo.storage.TriverDBProxy;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefDBProxy implements TriverDBProxy {

    private static final String LOG_TAG = "AriverTriver:AppInfoCenter";

    private AppInfoDbHelper dbHelper;


    public DefDBProxy() {
        final RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        dbHelper = new AppInfoDbHelper(rvEnvironmentService.getApplicationContext());
    }

    @Override
    public synchronized boolean isReady() {
        // getWritableDatabase opens the database, creating it if needed. It is not closed here;
        // the next operation's finally closes it.
        return dbHelper.getWritableDatabase() != null;
    }

    @Override
    public synchronized boolean execSQL(String sql) {
        if (dbHelper.getWritableDatabase() != null) {
            try {
                dbHelper.getWritableDatabase().execSQL(sql);
                return true;
            } catch (Exception e) {
                RVLogger.e("Triver:AppInfoCenter", "DefDBProxy execSQL error", e);
            } finally {
                // Closing after every statement means each call pays for reopening the database.
                // Callers cannot hold one connection across calls.
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public synchronized boolean insertOrUpdate(AppInfoDao e) {
        // When SecurityGuard or its component is null, or encryption throws, the plain JSON is
        // stored unchanged.
        String safeAppInfo = JSON.toJSONString(e.appInfo);
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if(securityGuardManager != null){
                IDynamicDataEncryptComponent dynamicDataEncryptComp = securityGuardManager.getDynamicDataEncryptComp();
                if(dynamicDataEncryptComp != null){
                    safeAppInfo = dynamicDataEncryptComp.dynamicEncryptDDp(safeAppInfo);
                }
            }
        } catch (Exception ex) {
            RVLogger.e("CacheUtils", "put security cache exception", ex);
        }
        // Null version, type and extra are stored as empty strings, so a later read returns ""
        // rather than null.
        String version = e.version == null ? "" : e.version;
        String type = e.type == null ? "" : e.type;
        String extra = e.extra == null ? "" : e.extra;
        // SQLite's REPLACE deletes any row that conflicts on a unique constraint before inserting.
        // Timestamps go in unquoted as numbers, and strings are quoted after escape. For example,
        // appId a'b is written as 'a''b'.
        String sql = "REPLACE INTO cached_app_info2" +
                "(appId, lastUsedTimeStamp, lastRequestTimeStamp, version, appInfo, type, extra) " +
                "VALUES('" + escape(e.appId) +"', " +
                e.lastUsedTimeStamp + ", " +
                e.lastRequestTimeStamp + ", " +
                "'" + escape(version) + "', " +
                "'" + escape(safeAppInfo) + "', " +
                "'" + escape(type) + "', " +
                "'" + escape(extra) + "')";

        // Returns false if the database could not be opened or the statement failed.
        return execSQL(sql);
    }

    @Override
    public synchronized Map<String, AppInfoDao> querySQL(String sql) {
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
                // Rows are keyed by appId, so a repeated appId keeps the last row read. No rows
                // give an empty map; an error falls through to return null.
                Map<String, AppInfoDao> result = new HashMap<>();
                while (cursor.moveToNext()) {
                    AppInfoDao data = new AppInfoDao();
                    // move(0) is a relative move by zero rows, so the cursor stays on the row
                    // moveToNext reached.
                    cursor.move(0);
                    // The caller's SQL must select every column read below by name.
                    data.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    data.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndex("lastUsedTimeStamp"));
                    data.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndex("lastRequestTimeStamp"));
                    data.version = cursor.getString(cursor.getColumnIndex("version"));
                    String safeAppInfo =  cursor.getString(cursor.getColumnIndex("appInfo"));
                    // An empty or null appInfo column leaves data.appInfo null.
                    if(!TextUtils.isEmpty(safeAppInfo)){
                        try {
                            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                            if(securityGuardManager != null){
                                IDynamicDataEncryptComponent dynamicDataEncryptComp = securityGuardManager.getDynamicDataEncryptComp();
                                if(dynamicDataEncryptComp != null){
                                    // If decryption throws, safeAppInfo keeps the text as read and
                                    // is parsed directly. Rows written without encryption
                                    // therefore still load.
                                    safeAppInfo = dynamicDataEncryptComp.dynamicDecryptDDp(safeAppInfo);
                                }
                            }
                        } catch (Exception ex) {
                            RVLogger.e("CacheUtils", "put security cache exception", ex);
                        }
                        data.appInfo = JSONObject.parseObject(safeAppInfo, AppModel.class);
                    }
                    data.type = cursor.getString(cursor.getColumnIndex("type"));
                    data.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    result.put(data.appId, data);
                }
                return result;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }

        // Reached when the database is unavailable or the query or parsing threw.
        return null;
    }

    @Override
    public synchronized List<PluginInfoDao> queryPluginSQL(String sql){
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
                // A list keeps row order and duplicate pluginIds, unlike the appId-keyed map in
                // querySQL.
                List<PluginInfoDao> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PluginInfoDao data = new PluginInfoDao();
                    cursor.move(0);
                    data.id = cursor.getLong(cursor.getColumnIndex("id"));
                    data.pluginId = cursor.getString(cursor.getColumnIndex("pluginId"));
                    data.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndex("lastUsedTimeStamp"));
                    data.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndex("lastRequestTimeStamp"));
                    data.version = cursor.getString(cursor.getColumnIndex("version"));
                    String pluginInfo = cursor.getString(cursor.getColumnIndex("pluginInfo"));
                    if(!TextUtils.isEmpty(pluginInfo)){
                        // Plugin JSON is parsed without any decryption step.
                        data.pluginInfo = JSONObject.parseObject(pluginInfo, PluginModel.class);
                    }
                    data.type = cursor.getString(cursor.getColumnIndex("type"));
                    data.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    result.add(data);
                }
                return result;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }

        return null;
    }

    @Override
    public synchronized Set<String> queryPluginSubscriptionSQL(String sql){
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
                // Only the appId column is read; repeated appIds collapse into one entry.
                Set<String> result = new HashSet<>();
                while (cursor.moveToNext()) {
                    cursor.move(0);
                    String appId = cursor.getString(cursor.getColumnIndex("appId"));
                    result.add(appId);
                }
                return result;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }

        // Null signals failure, as distinct from an empty set for no matches.
        return null;
    }
}
