/*
 * Defines the database operations that the storage classes call through RVProxy, and the schema
 * they rely on; AppInfoDbHelper runs the three CREATE statements, which use IF NOT EXISTS so
 * running them again changes nothing.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TriverDBProxy extends Proxiable {
    /**
     * Drops a table named cached_app_info, which is separate from the cached_app_info2 table the
     * app store uses.
     */
    public static final String DELETE_OLD_TABLE_SQL = "DROP TABLE IF EXISTS cached_app_info";
    /**
     * appId is the primary key, so this table holds at most one row per app.
     */
    public static final String CREATE_APP_INFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS cached_app_info2(appId TEXT PRIMARY KEY," +
            "appInfo TEXT,lastUsedTimeStamp INTEGER,lastRequestTimeStamp INTEGER,version TEXT, type TEXT, extra TEXT)";
    public static final String CREATE_PLUGIN_INFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS cached_plugin_info(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pluginId TEXT,pluginInfo TEXT,lastUsedTimeStamp INTEGER,lastRequestTimeStamp INTEGER,version TEXT, type TEXT, extra TEXT)";
    public static final String CREATE_PLUGIN_SUBSCRIPTION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS cached_plugin_subscription(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pluginId TEXT,appId TEXT,lastRequestTimeStamp INTEGER,extra TEXT)";

    boolean isReady();

    boolean insertOrUpdate(AppInfoDao cacheInfo);

    /**
     * Callers look results up by appId, so the map is keyed by that column.
     */
    Map<String, AppInfoDao> querySQL(String sql);

    /**
     * deleteSubscription passes this boolean back to its callers.
     */
    boolean execSQL(String sql);

    List<PluginInfoDao> queryPluginSQL(String sql);

    Set<String> queryPluginSubscriptionSQL(String sql);
}
