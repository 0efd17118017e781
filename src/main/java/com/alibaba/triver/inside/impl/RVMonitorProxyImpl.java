/*
 * Implements the kernel's monitor by formatting each flow or error entry into one line and writing
 * it to the Android log under a single tag. Flow entries go out at debug level, and both error
 * methods at error level.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;

/**
 * The kernel's flow and error log, written to the log.
 */
public class RVMonitorProxyImpl implements RVMonitor {

    private static final String TAG = "AriverTriver:Monitor";

    @Override
    public void flowLog(String type, String msg, String parentId, String appId, String url, Map<String, Object> ext) {
        // The ext map is appended only when present, so a null map adds nothing.
        RVLogger.d(TAG, "[flow] " + type + " " + parentId + " appId=" + appId + " url=" + url + " " + msg
                + (ext != null ? " " + ext : ""));
    }

    @Override
    public void errorLog(String type, String msg, String parentId, String appId, String url, Map<String, Object> ext) {
        RVLogger.e(TAG, "[error] " + type + " " + parentId + " appId=" + appId + " url=" + url + " " + msg
                + (ext != null ? " " + ext : ""));
    }

    @Override
    public void error(Page page, String type, String code, String msg, Map<String, ?> params, Map<String, ?> ext) {
        String appId = null;
        // Any failure while looking up the app id is swallowed and the id is logged as null, so
        // reporting an error cannot itself throw.
        try {
            appId = page != null && page.getApp() != null ? page.getApp().getAppId() : null;
        } catch (Throwable ignored) {
        }
        RVLogger.e(TAG, "[error] " + type + " appId=" + appId + " code=" + code + " " + msg
                + (params != null ? " " + params : "") + (ext != null ? " " + ext : ""));
    }
}
