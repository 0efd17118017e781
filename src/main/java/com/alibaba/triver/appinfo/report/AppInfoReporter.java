/*
 * Builds one parameter map per event and hands it to flow or error, which log it locally and then
 * send it to RVMonitor under the biz "AppInfo". Successes go to flowLog and failures to errorLog.
 * The channel and request reports share base(), which sets version, channel, start time and cost;
 * the backup, plugin and preload reports build their maps directly. Failures inside the monitor
 * call are caught and logged, so reporting never throws into the app-info flow.
 */
package com.alibaba.triver.appinfo.report;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports app-info and plugin-info requests to the monitor (RVMonitor flow and error logs).
 */
public class AppInfoReporter {

    private static final String TAG = "AppInfoCenter";
    private static final String BIZ = "AppInfo";

    /**
     * A successful channel request.
     */
    public static void report(String appId, String version, String channel, long startTime, long endTime,
                              Map<String, Object> extra) {
        // Channel-level event, sent once per channel attempt by the request clients.
        Map<String, Object> params = base(version, channel, startTime, endTime, extra);
        flow("APP_INFO_CHANNEL_SUCCESS", appId + " channel " + channel + " success", appId, params);
    }

    /**
     * A failed channel request.
     */
    public static void report(String appId, String version, String channel, long startTime, long endTime,
                              String errorCode, String errorMsg, Map<String, Object> extra) {
        // The error code and message are added after base(), so they replace any same-named
        // entries from extra.
        Map<String, Object> params = base(version, channel, startTime, endTime, extra);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        error("APP_INFO_CHANNEL_FAIL", appId + " channel " + channel + " fail: " + errorCode, appId, params);
    }

    /**
     * Request-level event, timed from the request start to the moment the caller is answered.
     */
    public static void reportAppInfoSuccess(String appId, String version, String channel, long startTime,
                                            long callbackTime, Bundle extras) {
        Map<String, Object> params = base(version, channel, startTime, callbackTime, null);
        // Of the extras, only "ori_url" is copied, under the key "url".
        putExtras(params, extras);
        flow("APP_INFO_REQUEST_SUCCESS", appId + " appInfo request success", appId, params);
    }

    public static void reportAppInfoFailure(String appId, String version, String channel, long startTime,
                                            long callbackTime, String errorCode, String errorMsg, Bundle extras) {
        Map<String, Object> params = base(version, channel, startTime, callbackTime, null);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        putExtras(params, extras);
        error("APP_INFO_REQUEST_FAIL", appId + " appInfo request fail: " + errorCode, appId, params);
    }

    /**
     * A local fallback (cached plugin, configured backup, or app info built from a template).
     */
    public static void reportBackup(boolean success, String id, String versionOrUrl, String hostOrTemplate,
                                    String errorCode, String errorMsg) {
        // The keys "version" and "source" carry either a version or URL and either a host or
        // template, depending on the kind of backup.
        Map<String, Object> params = new HashMap<>();
        params.put("version", versionOrUrl);
        params.put("source", hostOrTemplate);
        if (success) {
            flow("APP_INFO_BACKUP_SUCCESS", id + " backup used", id, params);
        } else {
            params.put("errorCode", errorCode);
            params.put("errorMsg", errorMsg);
            error("APP_INFO_BACKUP_FAIL", id + " backup failed: " + errorCode, id, params);
        }
    }

    /**
     * Success is decided by pluginModel alone; requestResult is only read when it is null.
     */
    public static void reportPluginRequest(String pluginId, String pluginVersion, App app,
                                           Map<String, String> requestResult, PluginModel pluginModel,
                                           long cost, AppInfoStrategy strategy) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", pluginVersion);
        params.put("cost", cost);
        // Records the strategy's name, or null when no strategy is given.
        params.put("strategy", strategy != null ? strategy.getName() : null);
        String appId = app != null ? app.getAppId() : null;
        // The host app's id is both a parameter and the app id the monitor files the event under.
        params.put("hostAppId", appId);
        if (pluginModel != null) {
            params.put("deployVersion", pluginModel.getVersion());
            flow("PLUGIN_INFO_SUCCESS", pluginId + " plugin info success", appId, params);
        } else {
            if (requestResult != null) {
                // Entries from the request result are merged last and overwrite version, cost,
                // strategy or hostAppId if they share a key.
                params.putAll(requestResult);
            }
            error("PLUGIN_INFO_FAIL", pluginId + " plugin info fail", appId, params);
        }
    }

    public static void reportPluginPreloadSuccess(String appId, String pluginId, long startTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("pluginId", pluginId);
        // Cost is measured at report time, so it includes any delay before this call.
        params.put("cost", System.currentTimeMillis() - startTime);
        flow("PLUGIN_PRELOAD_SUCCESS", pluginId + " preload success", appId, params);
    }

    public static void reportPluginPreloadFailure(String appId, String pluginId, long startTime, String errorCode,
                                                  String errorMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("pluginId", pluginId);
        params.put("cost", System.currentTimeMillis() - startTime);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        error("PLUGIN_PRELOAD_FAIL", pluginId + " preload fail: " + errorCode, appId, params);
    }

    private static Map<String, Object> base(String version, String channel, long startTime, long endTime,
                                            Map<String, Object> extra) {
        // Extra entries go in first so the fixed keys below win; an extra {"channel":"x"} is
        // replaced by the real channel.
        Map<String, Object> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("version", version);
        params.put("channel", channel);
        params.put("startTime", startTime);
        // Cost is the difference of the two times; a start of 1000 and an end of 1250 give 250.
        params.put("cost", endTime - startTime);
        return params;
    }

    private static void putExtras(Map<String, Object> params, Bundle extras) {
        // Checked with containsKey, so a bundle without the key adds no "url" entry at all.
        if (extras != null && extras.containsKey("ori_url")) {
            params.put("url", extras.getString("ori_url"));
        }
    }

    private static void flow(String event, String msg, String appId, Map<String, Object> params) {
        // Logged before the monitor call, so the line appears even when reporting fails.
        RVLogger.d(TAG, msg + " " + params);
        try {
            RVProxy.get(RVMonitor.class).flowLog(event, msg, BIZ, appId, null, params);
        } catch (Throwable e) {
            RVLogger.e(TAG, "report error", e);
        }
    }

    private static void error(String event, String msg, String appId, Map<String, Object> params) {
        // Failures go to the error log at error level, mirroring flow() otherwise.
        RVLogger.e(TAG, msg + " " + params);
        try {
            RVProxy.get(RVMonitor.class).errorLog(event, msg, BIZ, appId, null, params);
        } catch (Throwable e) {
            RVLogger.e(TAG, "report error", e);
        }
    }
}
