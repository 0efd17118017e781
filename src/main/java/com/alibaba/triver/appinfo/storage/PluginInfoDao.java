package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.resource.api.models.PluginModel;

import java.io.Serializable;

/**
 * Cache record for one plugin version, a row of cached_plugin_info; timestamps in milliseconds.
 */
public class PluginInfoDao implements Serializable {
    /**
     * Row id, assigned by the database; inserts never write it. Queries order by it, newest first.
     */
    public long id;

    public String pluginId;

    public long lastUsedTimeStamp;

    public long lastRequestTimeStamp;

    /**
     * Compared with RVResourceUtils.compareVersion to pick the highest; stored as "" when null.
     */
    public String version;

    public PluginModel pluginInfo;

    public String type;

    public String extra;
}
